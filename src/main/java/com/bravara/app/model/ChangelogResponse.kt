/*
 * Pairs a response status with its list of changelog entries.
 */
package com.bravara.app.model

data class ChangelogResponse(
    val status: String,
    val entries: List<ChangelogEntryResponse>
)
