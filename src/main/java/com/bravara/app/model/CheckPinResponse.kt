/*
 * Carries a response status and whether the checked PIN was valid.
 */
package com.bravara.app.model

data class CheckPinResponse(
    val status: String,
    val valid: Boolean
)
