package app.login

/**
 * The login methods the panel allows, from the config's login type ("dns", "pin" or "both").
 */
data class LoginCapabilities(
    val allowPin: Boolean,
    val allowDns: Boolean
) {
    /** Switching between the two forms makes sense only when both methods are allowed. */
    fun allowSwitch(): Boolean = allowPin && allowDns
}
