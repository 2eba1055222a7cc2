/*
 * Handles the settings screen's buttons, choosing behavior by the action number given at
 * construction: 0 logs out, 1 navigates up, 2 drops the cached app lists, 3 opens a clear-cache
 * confirmation, 4 the language picker, 5 the support dialog, and any other number the account info
 * dialog. Each dialog is inflated by hand, its required child views are looked up and checked, and
 * it is shown in a themed AlertDialog with a transparent window background. Language and account
 * data come from shared preferences, and support data comes from SupportInfoLoader, launched in
 * the fragment's view lifecycle scope. The listener keeps only the fragment and the action number,
 * so every click builds its dialog anew.
 */
package settings.dialogs

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.databinding.DialogLanguageBinding
import app.databinding.DialogSupportBinding
import app.home.list.ItemClickListener
import app.license.AppListCache
import app.license.ConfigStore
import app.license.DeviceUtils
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.ui.appdetail.DialogDismissListener
import util.ToastUtils
import com.bravara.app.R
import com.bravara.app.ui.settings.SettingsFragment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * One instance is attached per button. The action number fixes which branch of onClick that button
 * runs.
 */
class SettingsClickListener(
    fragment: SettingsFragment,
    action: Int,
) : View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls through to the account info
     * dialog.
     */
    private val action = action
    private val fragment = fragment

    override fun onClick(view: View) {
        when (action) {
            0 ->
                run {
                    // 1. Stop the background fetch.
                    ConfigStore.preloadJob?.cancel()
                    // Setting the reference to null after cancelling leaves no stale job stored in
                    // ConfigStore.
                    ConfigStore.preloadJob = null
                    Log.d("DataPreloader", "Preload cancelled")

                    // 2. Wipe in-memory cache.
                    AppListCache.categories = null
                    AppListCache.featuredApps = null
                    AppListCache.appsByCategory.clear()

                    // 3. Clear the stored login data.
                    val editor = fragment.getPrefs().edit().clear()
                    editor.apply()

                    // 4. Navigate to login.
                    ToastUtils.showToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.logged_out),
                    )
                    // popUpTo categoryFragment with inclusive true removes the category screen and
                    // everything above it from the back stack, so Back from login does not return
                    // to the signed-out screens.
                    NavHostFragment.findNavController(fragment).navigate(
                        R.id.loginFragment,
                        null,
                        NavOptions.Builder().setPopUpTo(R.id.categoryFragment, true).build(),
                    )
                }

            1 -> NavHostFragment.findNavController(fragment).navigateUp()
            2 ->
                run {
                    // Refresh clears the same three cache fields as logout, but it leaves the
                    // preferences and the preload job untouched.
                    AppListCache.categories = null
                    AppListCache.featuredApps = null
                    AppListCache.appsByCategory.clear()
                    ToastUtils.showToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.data_refreshed),
                    )
                }

            3 -> {
                // Inflated with a null parent because the AlertDialog supplies the window, so
                // layout params on the layout's root are not applied.
                val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_clear_cache, null)
                // Each required view is looked up, and a missing one throws with its resource
                // name, much as a generated view binding's bind() does.
                val btnCancel =
                    ViewBindings.findChildViewById<Button>(dialogView, R.id.btnCancel)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.btnCancel)))
                val btnClear =
                    ViewBindings.findChildViewById<Button>(dialogView, R.id.btnClear)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.btnClear)))
                // txtMessage is only checked for presence; the found view is not used.
                ViewBindings.findChildViewById<TextView>(
                    dialogView,
                    R.id.txtMessage,
                ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtMessage)))
                val dialog =
                    AlertDialog
                        .Builder(
                            fragment.requireContext(),
                            R.style.BravaRaDialogTheme,
                        ).setView(dialogView)
                        .create()
                // A transparent window background lets the layout's own background show instead of
                // the theme's dialog frame.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                btnClear.setOnClickListener(ItemClickListener(5, fragment, dialog))
                btnCancel.setOnClickListener(DialogDismissListener(dialog, 3))
                // The window is non-focusable while show() runs, and the flag is cleared right
                // after. The same order appears in every dialog here: any focus request on a
                // button comes only after the flag is gone, since a non-focusable window cannot
                // hold focus.
                dialog.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                )
                dialog.show()
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                // Cancel, not Clear, gets the initial focus.
                btnCancel.requestFocus()
            }

            4 -> {
                val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_language, null)
                val btnClose =
                    ViewBindings.findChildViewById<Button>(dialogView, R.id.btnClose)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.btnClose)))
                val recyclerLanguages =
                    ViewBindings.findChildViewById<RecyclerView>(
                        dialogView,
                        R.id.recyclerLanguages,
                    ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.recyclerLanguages)))
                // The binding is built directly from the views found above instead of through an
                // inflate helper.
                val binding = DialogLanguageBinding(btnClose, recyclerLanguages)
                // Rows appear in this order. "in" and "iw" are the older Java codes for Indonesian
                // and Hebrew and match the branches in languageDisplayName; a code added here
                // without a branch there shows as its upper-cased code.
                val languageCodes =
                    listOf(
                        "en",
                        "es",
                        "pt",
                        "fr",
                        "de",
                        "ru",
                        "it",
                        "ja",
                        "ko",
                        "ar",
                        "hi",
                        "zh",
                        "tr",
                        "pl",
                        "nl",
                        "in",
                        "vi",
                        "th",
                        "cs",
                        "sv",
                        "nb",
                        "da",
                        "el",
                        "iw",
                        "ro",
                        "hu",
                        "fi",
                    )
                // Example: "de" becomes the pair ("de", language_german's string), and the list
                // keeps the order of languageCodes.
                val languageList = ArrayList<Pair<String, String>>(languageCodes.size)
                for (code in languageCodes) {
                    languageList.add(
                        code to languageDisplayName(fragment.requireContext(), code),
                    )
                }
                // Defaults to "en" when nothing is stored. This is the same file and key that
                // LanguageSelectAction writes.
                val currentLanguage =
                    fragment
                        .requireContext()
                        .getSharedPreferences("bravara_prefs", Context.MODE_PRIVATE)
                        .getString("selected_language", "en")
                        ?: "en"
                val dialog =
                    AlertDialog
                        .Builder(
                            fragment.requireContext(),
                            R.style.BravaRaDialogTheme,
                        ).setView(dialogView)
                        .create()
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                val layoutManager = LinearLayoutManager(fragment.requireContext())
                binding.recyclerLanguages
                    .setLayoutManager(layoutManager)
                val isTv = DeviceUtils.isTelevision(fragment.requireContext())
                // Example: with "fr" stored the index is 3. A stored code not in the list gives
                // -1, which is clamped to 0 so the TV scroll targets the first row; in that case
                // no row is marked selected.
                val selectedIndex =
                    languageList.indexOfFirst {
                        it.first == currentLanguage
                    }
                val safeSelectedIndex = if (selectedIndex < 0) 0 else selectedIndex
                val adapter =
                    LanguageAdapter(
                        languageList,
                        currentLanguage,
                        isTv,
                        fragment,
                        dialog,
                    )
                binding.recyclerLanguages
                    .setAdapter(adapter)
                // The list is never focusable in touch mode. On TV it can take focus itself, so
                // key presses reach FocusKeyListener.
                if (isTv) {
                    binding.recyclerLanguages
                        .setFocusable(true)
                    binding.recyclerLanguages
                        .setFocusableInTouchMode(false)
                    binding.recyclerLanguages
                        .setOnKeyListener(FocusKeyListener(isTv))
                } else {
                    binding.recyclerLanguages
                        .setFocusable(false)
                    binding.recyclerLanguages
                        .setFocusableInTouchMode(false)
                }
                dialog.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                )
                dialog.show()
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                binding.btnClose
                    .setOnClickListener(DialogDismissListener(dialog, 1))
                // The scroll is posted to the view's message queue so it runs after the pending
                // layout pass, when the adapter's rows exist.
                if (isTv) {
                    binding.recyclerLanguages
                        .post(ScrollToSelectedRunnable(layoutManager, safeSelectedIndex, binding, 0))
                }
            }

            5 -> {
                // The support dialog is shown first; SupportInfoLoader fills its views only after
                // its request returns.
                val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_support, null)
                val btnClose =
                    ViewBindings.findChildViewById<Button>(dialogView, R.id.btnClose)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.btnClose)))
                val imgQrCode =
                    ViewBindings.findChildViewById<ImageView>(dialogView, R.id.imgQrCode)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.imgQrCode)))
                val txtDiscord =
                    ViewBindings.findChildViewById<TextView>(dialogView, R.id.txtDiscord)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtDiscord)))
                val txtTelegram =
                    ViewBindings.findChildViewById<TextView>(
                        dialogView,
                        R.id.txtTelegram,
                    ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtTelegram)))
                val binding =
                    DialogSupportBinding(
                        btnClose,
                        imgQrCode,
                        txtDiscord,
                        txtTelegram,
                    )
                val dialog =
                    AlertDialog
                        .Builder(
                            fragment.requireContext(),
                            R.style.BravaRaDialogTheme,
                        ).setView(dialogView)
                        .create()
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                )
                dialog.show()
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                btnClose.setOnClickListener(DialogDismissListener(dialog, 2))
                btnClose.requestFocus()
                // The view lifecycle scope cancels the load when the fragment's view is destroyed,
                // and SupportInfoLoader rethrows that cancellation.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    SupportInfoLoader(
                        fragment,
                        binding,
                    ).load()
                }
            }

            else ->
                run {
                    val dialogView =
                        LayoutInflater.from(fragment.requireContext()).inflate(
                            R.layout.dialog_account_info,
                            null,
                        )
                    val btnClose =
                        ViewBindings.findChildViewById<Button>(dialogView, R.id.btnClose)
                            ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.btnClose)))
                    val txtDeviceId =
                        ViewBindings.findChildViewById<TextView>(
                            dialogView,
                            R.id.txtDeviceId,
                        ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtDeviceId)))
                    val txtExpiry =
                        ViewBindings.findChildViewById<TextView>(dialogView, R.id.txtExpiry)
                            ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtExpiry)))
                    val txtLoginType =
                        ViewBindings.findChildViewById<TextView>(
                            dialogView,
                            R.id.txtLoginType,
                        ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtLoginType)))
                    val txtUsername =
                        ViewBindings.findChildViewById<TextView>(
                            dialogView,
                            R.id.txtUsername,
                        ) ?: throw NullPointerException("Missing required view with ID: ".plus(dialogView.resources.getResourceName(R.id.txtUsername)))
                    // loginType, username and pin are read from the same getPrefs preferences that
                    // logout clears.
                    val loginType =
                        fragment.getPrefs().getString("login_type", null)
                    val username =
                        fragment.getPrefs().getString("username", null)
                    val pin = fragment.getPrefs().getString("pin", null)
                    // Normalizing lets " PIN " or "Pin" match "pin"; null becomes an empty string,
                    // which the branches below treat as no recorded type.
                    val normalizedLoginType = loginType?.lowercase()?.trim().orEmpty()
                    val isPinLogin = normalizedLoginType == "pin"
                    // PIN logins show the word PIN, never the stored pin itself. Manual and dns
                    // logins show the stored username. With no recognized type, a stored pin wins
                    // over a username. Example: type null with both pin and username stored gives
                    // "PIN".
                    val usernameDisplay =
                        if (isPinLogin) {
                            if (pin != null) "PIN" else fragment.getString(R.string.not_available)
                        } else if (normalizedLoginType ==
                            "manual" ||
                            normalizedLoginType == "dns"
                        ) {
                            username ?: fragment.getString(R.string.not_available)
                        } else if (pin != null) {
                            "PIN"
                        } else if (username != null) {
                            username
                        } else {
                            fragment.getString(R.string.not_available)
                        }
                    // Example traces: type "dns" gives DNS; an empty type with only a username
                    // stored gives DNS; type "token" gives TOKEN; nothing stored gives the unknown
                    // string.
                    val loginTypeDisplay =
                        if (isPinLogin) {
                            "PIN"
                        } else if (normalizedLoginType ==
                            "manual"
                        ) {
                            "Manual User"
                        } else if (normalizedLoginType ==
                            "dns"
                        ) {
                            "DNS"
                        } else if (pin !=
                            null &&
                            normalizedLoginType.isEmpty()
                        ) {
                            "PIN"
                        } else if (username !=
                            null &&
                            normalizedLoginType.isEmpty()
                        ) {
                            "DNS"
                        } else if (normalizedLoginType.isNotEmpty()) {
                            normalizedLoginType.uppercase()
                        } else {
                            fragment.getString(R.string.unknown)
                        }
                    // A missing or blank id is replaced by a random UUID and saved, so the dialog
                    // shows the same id every time it opens afterward.
                    val deviceIdPrefs =
                        fragment.requireContext()
                            .getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                    var displayDeviceId =
                        deviceIdPrefs.getString("device_id", null)
                    if (displayDeviceId.isNullOrBlank()) {
                        displayDeviceId = UUID.randomUUID().toString()
                        deviceIdPrefs
                            .edit()
                            .putString("device_id", displayDeviceId)
                            .apply()
                    }
                    txtUsername
                        .text = fragment.getString(R.string.username_settings, usernameDisplay)
                    txtLoginType
                        .text = fragment.getString(R.string.login_type, loginTypeDisplay)
                    txtDeviceId
                        .text = fragment.getString(R.string.device_id, displayDeviceId)
                    // -1 means no day count is stored; the lifetime flag takes precedence over any
                    // day count.
                    val daysRemaining =
                        fragment.getPrefs().getInt("days_remaining", -1)
                    val isLifetime =
                        fragment.getPrefs().getBoolean("is_lifetime", false)
                    if (isLifetime) {
                        txtExpiry
                            .setText(fragment.getString(R.string.expiry_lifetime))
                        txtExpiry
                            .visibility = View.VISIBLE
                    } else if (daysRemaining >= 0) {
                        val calendar = Calendar.getInstance()
                        // Adding to the day of the year rolls over months and
                        // years, e.g. 10 days from Dec 25 gives Jan 04 of the next year.
                        calendar.add(Calendar.DAY_OF_YEAR, daysRemaining)
                        val dateFormat =
                            SimpleDateFormat(
                                "MMM dd, yyyy",
                                Locale.getDefault(),
                            )
                        // Example: a daysRemaining of 0 shows today's date. The count is used both
                        // as the plural quantity and as the second format argument.
                        val dateStr = dateFormat.format(calendar.time)
                        txtExpiry
                            .text = fragment.resources
                            .getQuantityString(R.plurals.expiry_with_days, daysRemaining, dateStr, daysRemaining)
                        txtExpiry
                            .visibility = View.VISIBLE
                    } else {
                        // Neither lifetime nor a day count is stored, so the expiry line is
                        // hidden.
                        txtExpiry
                            .visibility = View.GONE
                    }
                    val dialog =
                        AlertDialog
                            .Builder(
                                fragment.requireContext(),
                                R.style.BravaRaDialogTheme,
                            ).setView(dialogView)
                            .create()
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    )
                    dialog.show()
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    btnClose
                        .setOnClickListener(DialogDismissListener(dialog, 4))
                    btnClose
                        .requestFocus()
                }
        }
    }

    // Localized name of a language code; falls back to the upper-cased code.
    private fun languageDisplayName(context: Context, languageCode: String): String =
        try {
            // A code without a branch, such as "xx", maps to null and is shown upper-cased as
            // "XX".
            val nameRes =
                when (languageCode) {
                    "ar" -> R.string.language_arabic
                    "cs" -> R.string.language_czech
                    "da" -> R.string.language_danish
                    "de" -> R.string.language_german
                    "el" -> R.string.language_greek
                    "en" -> R.string.language_english
                    "es" -> R.string.language_spanish
                    "fi" -> R.string.language_finnish
                    "fr" -> R.string.language_french
                    "hi" -> R.string.language_hindi
                    "hu" -> R.string.language_hungarian
                    "in" -> R.string.language_indonesian
                    "it" -> R.string.language_italian
                    "iw" -> R.string.language_hebrew
                    "ja" -> R.string.language_japanese
                    "ko" -> R.string.language_korean
                    "nb" -> R.string.language_norwegian
                    "nl" -> R.string.language_dutch
                    "pl" -> R.string.language_polish
                    "pt" -> R.string.language_portuguese
                    "ro" -> R.string.language_romanian
                    "ru" -> R.string.language_russian
                    "sv" -> R.string.language_swedish
                    "th" -> R.string.language_thai
                    "tr" -> R.string.language_turkish
                    "vi" -> R.string.language_vietnamese
                    "zh" -> R.string.language_chinese
                    else -> null
                }
            if (nameRes != null) {
                context.getString(nameRes) ?: languageCode.uppercase(Locale.ROOT)
            } else {
                languageCode.uppercase(Locale.ROOT)
            }
        } catch (e: Exception) {
            // Any exception while resolving the name, such as a missing string resource, also
            // falls back to the upper-cased code.
            languageCode.uppercase(Locale.ROOT)
        }
}
