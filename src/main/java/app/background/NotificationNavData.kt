package app.background

/**
 * Data class to hold notification navigation information.
 */
data class NotificationNavData(
    val type: String,
    val appId: String?,
    @JvmField
    val categoryId: String?
)
