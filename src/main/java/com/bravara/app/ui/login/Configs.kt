package com.bravara.app.ui.login

/** Names shared by the login screen and the code that reads what it stores. */
object Configs {
    /** Preference file holding the remembered login, account status and login type. */
    const val PREF_NAME = "bravara_login_prefs"
}
