package com.bravara.app.panel

/**
 * The panel's base URL, ending in "/". Points at this machine by default (the panel stand-in in
 * stubs/panel); tests and the start set it to the server they use.
 */
object PanelUrl {
    /**
     * Mutable so a test can point it at the server it started, before the next request. Keep the
     * trailing "/".
     */
    @JvmField
    var API: String = "http://localhost:8080/api/"
}
