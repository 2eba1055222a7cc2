/*
 * Collects integer constants in nested classes named after Android resource kinds: color, dimen,
 * drawable, id, layout, mipmap, navigation, plurals, string, style and xml. Code can then name a
 * resource by field rather than by a bare number. No method here computes or looks anything up:
 * each field holds the int set in its initializer, and turning it into a color, size, view or text
 * is left to whatever Android API receives it. Because every field is a plain int, a value from
 * one table can be passed where another kind is expected without a compile error, so the nested
 * class a field comes from is the only marker of its kind. The fields are static but not final, so
 * they are not compile-time constants: callers read them from this class at run time, and they
 * cannot serve as switch case labels.
 */
package com.bravara.app;

/**
 * Acts only as a namespace for the nested tables and holds no fields of its own.
 */
public final class AppResourceIds {

    /**
     * Private, so no code outside this class can create an instance of the outer class; the nested
     * classes declare no constructors and so keep Java's default one, which is public for these
     * public classes.
     */
    private AppResourceIds() {
    }

    /**
     * Color ids: a field is the key that a lookup such as Context.getColor resolves, not the color
     * itself. Passing one of these ints straight to a method that expects an ARGB value, such as
     * setBackgroundColor, without resolving it first would use the id's bit pattern as the color.
     */
    public static final class color {
        public static int bravara_border = 2131034141;
        public static int bravara_button_gray = 2131034142;
        public static int bravara_button_gray_darker = 2131034143;
        public static int bravara_button_gray_faded = 2131034144;
        public static int bravara_card = 2131034145;
        public static int bravara_card_background = 2131034146;
        public static int bravara_card_stroke = 2131034147;
        public static int bravara_circle_bg = 2131034148;
        /**
         * The primary blue and teal entries come in several variants, each with its own id;
         * choosing a variant means reading a different field, since nothing here derives one
         * variant from another.
         */
        public static int bravara_primary_blue = 2131034149;
        public static int bravara_primary_blue_darker = 2131034150;
        public static int bravara_primary_blue_faded = 2131034151;
        public static int bravara_primary_blue_light_transparent = 2131034152;
        public static int bravara_primary_blue_pressed = 2131034153;
        public static int bravara_primary_blue_semi_transparent = 2131034154;
        public static int bravara_primary_teal = 2131034155;
        public static int bravara_primary_teal_gradient_end = 2131034156;
        public static int bravara_primary_teal_light_transparent = 2131034157;
        public static int bravara_primary_teal_semi_transparent = 2131034158;
        public static int bravara_primary_teal_semi_transparent_light = 2131034159;
        public static int bravara_stroke_light = 2131034160;
        /**
         * Four tag colors, one per tag kind. The drawable, string and id tables hold entries with
         * the same suffixes, but each table assigns its own number: color tag_new is 2131034163,
         * drawable tag_new_bg is 2131165461, string tag_new is 2131820855 and view id tagNew is
         * 2131231244.
         */
        public static int bravara_tag_coming_soon = 2131034161;
        public static int bravara_tag_featured = 2131034162;
        public static int bravara_tag_new = 2131034163;
        public static int bravara_tag_updated = 2131034164;
        public static int bravara_text_primary = 2131034165;
        public static int bravara_text_secondary = 2131034166;
        public static int bravara_text_tertiary = 2131034167;
        /**
         * Sits in the color table although its name ends in selector; the table it is declared in,
         * not the name, decides which lookup applies to it.
         */
        public static int checkbox_blue_selector = 2131034186;
        public static int switch_text_color = 2131035076;
        public static int text_input_border = 2131035083;
        /**
         * Has no bravara_ prefix, unlike most entries above, but it is still an id to resolve like
         * the rest.
         */
        public static int white = 2131035086;
    }

    /**
     * Dimension ids for the app detail screen; a lookup such as Resources.getDimensionPixelSize
     * turns each into pixels for the current display density, so the same id can yield different
     * pixel counts on different screens.
     */
    public static final class dimen {
        public static int app_detail_button_height = 2131099729;
        public static int app_detail_button_padding_horizontal = 2131099730;
        public static int app_detail_content_padding_horizontal = 2131099731;
        public static int app_detail_description_line_spacing = 2131099732;
        public static int app_detail_description_text_size = 2131099733;
        public static int app_detail_hero_card_margin_horizontal = 2131099734;
        public static int app_detail_hero_card_margin_top = 2131099735;
        public static int app_detail_hero_card_padding = 2131099736;
        public static int app_detail_hero_card_radius = 2131099737;
        /**
         * Mobile and tv icon sizes are two separate ids rather than one id with alternatives; the
         * caller decides which field to read, and nothing in this table selects between them by
         * device.
         */
        public static int app_detail_hero_icon_size_mobile = 2131099738;
        public static int app_detail_hero_icon_size_tv = 2131099739;
        public static int app_detail_metadata_text_size = 2131099740;
        public static int app_detail_name_text_size_mobile = 2131099741;
        public static int app_detail_name_text_size_tv = 2131099742;
        public static int app_detail_screenshot_height = 2131099743;
        public static int app_detail_screenshot_spacing = 2131099744;
        /**
         * Only a mobile variant exists for the screenshot width, while the screenshot height and
         * spacing each have a single id with no variant.
         */
        public static int app_detail_screenshot_width_mobile = 2131099745;
        public static int app_detail_section_title_size = 2131099746;
    }

    /**
     * Drawable ids, to be resolved with calls such as ContextCompat.getDrawable or applied to
     * views through setImageResource or setBackgroundResource.
     */
    public static final class drawable {
        public static int background1 = 2131165305;
        public static int banner = 2131165306;
        public static int bg_app_icon_detail_rounded = 2131165307;
        public static int bg_app_icon_rounded = 2131165308;
        public static int bg_badge = 2131165309;
        public static int bg_card = 2131165310;
        public static int bg_dark_overlay_fullscreen = 2131165311;
        public static int bg_dark_overlay_solid = 2131165312;
        public static int bg_dialog_button_selector = 2131165313;
        public static int bg_featured_app_selector = 2131165314;
        public static int bg_install_button_premium_focused = 2131165315;
        public static int bg_item_selector = 2131165316;
        /**
         * The language item backgrounds come in plain, _mobile and _tv forms for both the selected
         * and unselected names, six ids in all, and as with the dimensions nothing here picks
         * among them.
         */
        public static int bg_language_item_selected_selector = 2131165317;
        public static int bg_language_item_selected_selector_mobile = 2131165318;
        public static int bg_language_item_selected_selector_tv = 2131165319;
        public static int bg_language_item_selector = 2131165320;
        public static int bg_language_item_selector_mobile = 2131165321;
        public static int bg_language_item_selector_tv = 2131165322;
        public static int bg_login_button_selector = 2131165323;
        public static int bg_navbar_button_selector = 2131165324;
        public static int bg_screenshot_card = 2131165325;
        public static int bg_screenshot_card_focused = 2131165326;
        public static int bg_search_bar = 2131165327;
        public static int bg_settings_card_selector = 2131165328;
        public static int bg_settings_selector = 2131165329;
        public static int bg_switch_button_selector = 2131165330;
        public static int checkbox_blue_white_tick = 2131165339;
        public static int circle_bg = 2131165340;
        public static int circle_bg_selector = 2131165341;
        public static int edittext_cursor_blue = 2131165347;
        public static int ic_account = 2131165348;
        public static int ic_arrow_back = 2131165349;
        public static int ic_changelog = 2131165357;
        public static int ic_clear_cache = 2131165359;
        public static int ic_close = 2131165361;
        public static int ic_language = 2131165365;
        public static int ic_lock = 2131165366;
        public static int ic_logout = 2131165367;
        public static int ic_notifications = 2131165376;
        public static int ic_refresh = 2131165377;
        public static int ic_search = 2131165378;
        public static int ic_settings = 2131165380;
        public static int ic_support = 2131165381;
        /**
         * logo1 and logo2 are two distinct ids, 2131165382 and 2131165383; reading one never
         * yields the other's drawable.
         */
        public static int logo1 = 2131165382;
        public static int logo2 = 2131165383;
        public static int placeholder_icon = 2131165457;
        public static int placeholder_preview = 2131165458;
        public static int tag_coming_soon_bg = 2131165459;
        public static int tag_featured_bg = 2131165460;
        public static int tag_new_bg = 2131165461;
        public static int tag_updated_bg = 2131165462;
    }

    /**
     * View, destination and action ids share this one table. Calls such as findViewById take these
     * values, and looking up an id that the inflated layout does not declare returns null rather
     * than failing here.
     */
    public static final class id {
        /**
         * The action_ entries are ids distinct from the ...Fragment entries below. For example,
         * action_login_to_category is 2131230788 while categoryFragment is 2131230861, so passing
         * one where the other is expected selects a different entry.
         */
        public static int action_appList_to_appDetail = 2131230772;
        public static int action_category_to_appDetail = 2131230780;
        public static int action_category_to_appList = 2131230781;
        public static int action_category_to_notifications = 2131230782;
        public static int action_category_to_settings = 2131230783;
        public static int action_login_to_category = 2131230788;
        public static int action_splash_to_login = 2131230794;
        public static int appDetailFragment = 2131230810;
        public static int appListFragment = 2131230811;
        public static int btnAccountInfo = 2131230835;
        public static int btnBack = 2131230836;
        public static int btnCancel = 2131230837;
        public static int btnChangelog = 2131230838;
        public static int btnClear = 2131230839;
        public static int btnClearAll = 2131230840;
        public static int btnClearCache = 2131230841;
        public static int btnClearSearch = 2131230842;
        public static int btnClose = 2131230843;
        public static int btnDownload = 2131230844;
        public static int btnLanguage = 2131230845;
        /**
         * The login ids come in Dns and Pin pairs (buttons, remember-me checks, groups and switch
         * texts); each member of a pair has its own id.
         */
        public static int btnLoginDns = 2131230846;
        public static int btnLoginPin = 2131230847;
        public static int btnLogout = 2131230848;
        public static int btnNotifications = 2131230849;
        public static int btnOk = 2131230850;
        public static int btnRefresh = 2131230851;
        public static int btnSearch = 2131230852;
        public static int btnSettings = 2131230853;
        public static int btnSupport = 2131230854;
        public static int cardContainer = 2131230859;
        public static int categoryFragment = 2131230861;
        public static int checkRememberMeDns = 2131230870;
        public static int checkRememberMePin = 2131230871;
        public static int darkOverlay = 2131230899;
        public static int descriptionSection = 2131230907;
        /**
         * editPin and edtPin differ by only a few letters but are different ids, 2131230935 and
         * 2131230939, so a lookup with one does not find a view declared with the other.
         */
        public static int editPin = 2131230935;
        public static int edtPassword = 2131230938;
        public static int edtPin = 2131230939;
        public static int edtSearch = 2131230940;
        public static int edtUsername = 2131230941;
        public static int emptyState = 2131230944;
        public static int featuredAppsContainer = 2131230955;
        public static int groupDnsLogin = 2131230977;
        public static int groupPinLogin = 2131230978;
        public static int heroBackground = 2131230983;
        public static int heroCard = 2131230984;
        public static int imgFullscreen = 2131230999;
        public static int imgHeroBackground = 2131231000;
        public static int imgIcon = 2131231001;
        public static int imgLock = 2131231002;
        public static int imgLogo = 2131231003;
        public static int imgPreview = 2131231004;
        public static int imgQrCode = 2131231005;
        public static int layoutTextContainer = 2131231018;
        public static int loginFragment = 2131231028;
        /**
         * Holds the id of the navigation host container, separate from both the navigation graph
         * id in the navigation table and the fragment destination ids listed here.
         */
        public static int nav_host_fragment = 2131231090;
        public static int notificationsFragment = 2131231113;
        public static int progress = 2131231152;
        public static int recycler = 2131231158;
        public static int recyclerFeatured = 2131231159;
        public static int recyclerLanguages = 2131231160;
        public static int recyclerPreviews = 2131231161;
        public static int screenshotsSection = 2131231177;
        public static int searchContainer = 2131231183;
        public static int settingsFragment = 2131231197;
        public static int splashFragment = 2131231217;
        /**
         * Each tag view id here, along with tagContainer, is distinct from the same-named entries
         * in the color, drawable and string tables.
         */
        public static int tagComingSoon = 2131231241;
        public static int tagContainer = 2131231242;
        public static int tagFeatured = 2131231243;
        public static int tagNew = 2131231244;
        public static int tagUpdated = 2131231245;
        public static int topBar = 2131231283;
        public static int txtAppName = 2131231298;
        public static int txtBody = 2131231299;
        public static int txtChangelogContent = 2131231300;
        public static int txtDesc = 2131231301;
        public static int txtDeviceId = 2131231302;
        public static int txtDiscord = 2131231303;
        public static int txtEmpty = 2131231304;
        public static int txtEmptyHint = 2131231305;
        public static int txtExpiry = 2131231306;
        public static int txtLoading = 2131231307;
        public static int txtLoginType = 2131231308;
        public static int txtMessage = 2131231309;
        public static int txtMetadata = 2131231310;
        public static int txtName = 2131231311;
        public static int txtNotifBadge = 2131231312;
        public static int txtSubtitle = 2131231313;
        public static int txtSwitchToDns = 2131231314;
        public static int txtSwitchToPin = 2131231315;
        public static int txtTelegram = 2131231316;
        public static int txtTime = 2131231317;
        public static int txtTitle = 2131231318;
        public static int txtUsername = 2131231319;
        public static int txtVersion = 2131231320;
        /**
         * Closes the id table; like the others, this entry is only a key, and nothing here checks
         * that any layout declares it.
         */
        public static int vignetteOverlay = 2131231336;
    }

    /**
     * Layout ids, to be inflated with LayoutInflater.inflate or handed to a fragment or dialog. A
     * layout id is not a view id, so fragment_login here (2131427383) and loginFragment in the id
     * table (2131231028) cannot be swapped.
     */
    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_account_info = 2131427373;
        public static int dialog_changelog = 2131427374;
        public static int dialog_clear_cache = 2131427375;
        public static int dialog_fullscreen_image = 2131427376;
        public static int dialog_language = 2131427377;
        public static int dialog_pin = 2131427378;
        public static int dialog_support = 2131427379;
        public static int fragment_app_detail = 2131427380;
        public static int fragment_app_list = 2131427381;
        public static int fragment_category = 2131427382;
        public static int fragment_login = 2131427383;
        public static int fragment_notifications = 2131427384;
        public static int fragment_settings = 2131427385;
        public static int fragment_splash = 2131427386;
        /**
         * The item_ layouts are grouped with the dialog_ and fragment_ layouts only by sharing
         * this table; nothing but the prefix sets them apart.
         */
        public static int item_app_list = 2131427389;
        public static int item_category = 2131427390;
        public static int item_featured_app = 2131427391;
        public static int item_language = 2131427392;
        public static int item_notification = 2131427393;
        public static int item_preview = 2131427394;
    }

    /**
     * Holds only the launcher icon; mipmap entries sit apart from the drawable table, so
     * ic_launcher is read from this class and not from drawable.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
    }

    /**
     * The single navigation graph id; the action and destination ids it can refer to are in the id
     * table, not here.
     */
    public static final class navigation {
        public static int nav_graph = 2131623936;
    }

    /**
     * Quantity strings: Resources.getQuantityString takes one of these ids together with a count
     * and picks the form for that count in the current locale, so in English a count of 1 and a
     * count of 5 can select different wording from the same id.
     */
    public static final class plurals {
        public static int days_remaining = 2131689472;
        /**
         * Separate from days_remaining (2131689472 versus 2131689473), so each needs its own
         * getQuantityString call with its own count.
         */
        public static int expiry_with_days = 2131689473;
    }

    /**
     * String ids, resolved with getString or getText against the current locale, so one field can
     * produce different text depending on the language setting.
     */
    public static final class string {
        public static int account_info = 2131820571;
        public static int account_information = 2131820572;
        public static int apk_file_not_found = 2131820574;
        /**
         * bravara and app_name are two separate string ids, 2131820575 and 2131820577, so reading
         * one does not read the other.
         */
        public static int bravara = 2131820575;
        public static int app_detail = 2131820576;
        public static int app_name = 2131820577;
        public static int app_name_placeholder = 2131820578;
        public static int cache_cleared = 2131820586;
        public static int cancel = 2131820594;
        public static int category = 2131820595;
        public static int changelog = 2131820596;
        public static int changelog_title = 2131820597;
        public static int clear = 2131820601;
        public static int clear_cache = 2131820602;
        public static int clear_cache_message = 2131820603;
        public static int close = 2131820605;
        public static int coming_soon = 2131820606;
        public static int content_description_app_icon = 2131820607;
        public static int content_description_back = 2131820608;
        public static int content_description_clear_search = 2131820609;
        public static int content_description_image_preview = 2131820610;
        public static int content_description_locked_category = 2131820611;
        public static int content_description_search = 2131820612;
        public static int content_description_settings = 2131820613;
        public static int data_refreshed = 2131820614;
        public static int description = 2131820616;
        public static int device_id = 2131820618;
        public static int discord_tag = 2131820619;
        public static int download_apk = 2131820620;
        public static int download_failed = 2131820621;
        public static int download_failed_file_not_found = 2131820622;
        public static int download_requires_browser = 2131820623;
        public static int download_requires_browser_message = 2131820624;
        public static int download_starting = 2131820625;
        public static int download_timeout_message = 2131820626;
        public static int downloading_app = 2131820627;
        public static int downloading_started = 2131820628;
        public static int downloads_temporarily_disabled = 2131820629;
        public static int enter_pin = 2131820630;
        public static int expiry_lifetime = 2131820633;
        public static int expiry_settings = 2131820634;
        public static int failed_to_load_apps = 2131820638;
        public static int failed_to_load_categories = 2131820639;
        public static int failed_to_load_changelog = 2131820640;
        public static int failed_to_load_support = 2131820641;
        public static int featured_apps = 2131820642;
        public static int fullscreen_preview = 2131820643;
        public static int invalid_apk_link = 2131820646;
        public static int invalid_login_details = 2131820647;
        public static int invalid_pin = 2131820648;
        /**
         * The language_ names are plain string ids resolved like any other; nothing in this class
         * ties an entry to a locale code or to the language lists in other tables.
         */
        public static int language = 2131820650;
        public static int language_arabic = 2131820651;
        public static int language_chinese = 2131820652;
        public static int language_czech = 2131820653;
        public static int language_danish = 2131820654;
        public static int language_dutch = 2131820655;
        public static int language_english = 2131820656;
        public static int language_finnish = 2131820657;
        public static int language_french = 2131820658;
        public static int language_german = 2131820659;
        public static int language_greek = 2131820660;
        public static int language_hebrew = 2131820661;
        public static int language_hindi = 2131820662;
        public static int language_hungarian = 2131820663;
        public static int language_indonesian = 2131820664;
        public static int language_italian = 2131820665;
        public static int language_japanese = 2131820666;
        public static int language_korean = 2131820667;
        public static int language_norwegian = 2131820668;
        public static int language_polish = 2131820669;
        public static int language_portuguese = 2131820670;
        public static int language_romanian = 2131820671;
        public static int language_russian = 2131820672;
        /**
         * language_selected sits among the language names but is a distinct id, 2131820673, and
         * resolves to its own text.
         */
        public static int language_selected = 2131820673;
        public static int language_spanish = 2131820674;
        public static int language_swedish = 2131820675;
        public static int language_thai = 2131820676;
        public static int language_turkish = 2131820677;
        public static int language_vietnamese = 2131820678;
        public static int lifetime = 2131820688;
        public static int loading = 2131820689;
        public static int logged_out = 2131820690;
        public static int login = 2131820691;
        public static int login_type = 2131820692;
        public static int login_with_pin_instead = 2131820693;
        public static int login_with_username_password_instead = 2131820694;
        public static int logout = 2131820695;
        /**
         * Placeholder strings such as this and app_name_placeholder are ordinary ids; the table
         * does not mark them as placeholders in any way.
         */
        public static int metadata_placeholder = 2131820735;
        public static int nav_label_app_detail = 2131820804;
        public static int nav_label_apps = 2131820805;
        public static int nav_label_categories = 2131820806;
        public static int nav_label_login = 2131820807;
        public static int nav_label_settings = 2131820808;
        public static int nav_label_splash = 2131820809;
        public static int network_error = 2131820812;
        public static int no_app_found_to_install_apk = 2131820813;
        public static int no_apps_found = 2131820814;
        public static int no_apps_found_for_query = 2131820815;
        public static int no_categories_available = 2131820816;
        public static int no_changelog_entries = 2131820817;
        public static int no_download_available = 2131820818;
        public static int not_available = 2131820819;
        /**
         * The two notification strings are separate ids, 2131820820 and 2131820821, so the caller
         * chooses which one applies.
         */
        public static int notification_new_app_available = 2131820820;
        public static int notification_update_available = 2131820821;
        public static int ok = 2131820822;
        public static int open_in_browser = 2131820823;
        public static int password_hint = 2131820824;
        public static int pin_hint = 2131820830;
        public static int please_enable_install_permission = 2131820831;
        public static int preparing_download = 2131820832;
        public static int press_back_again_to_exit = 2131820833;
        public static int read_more = 2131820834;
        public static int refresh_app_data = 2131820835;
        public static int remember_me = 2131820836;
        public static int resolving_download_link = 2131820837;
        public static int screenshots = 2131820838;
        public static int search_apps_hint = 2131820839;
        public static int select_language = 2131820844;
        public static int settings = 2131820845;
        public static int settings_category_account = 2131820846;
        public static int settings_category_data = 2131820847;
        public static int settings_category_preferences = 2131820848;
        public static int support = 2131820852;
        public static int tag_coming_soon = 2131820853;
        public static int tag_featured = 2131820854;
        public static int tag_new = 2131820855;
        public static int tag_updated = 2131820856;
        public static int telegram_tag = 2131820857;
        public static int todo = 2131820858;
        public static int try_adjusting_search = 2131820859;
        public static int unable_to_open_browser = 2131820860;
        public static int unable_to_open_installer = 2131820861;
        public static int unable_to_open_settings = 2131820862;
        public static int unexpected_server_response = 2131820863;
        public static int unknown = 2131820864;
        public static int username_hint = 2131820865;
        public static int username_settings = 2131820866;
        public static int version = 2131820867;
        public static int version_format = 2131820868;
    }

    /**
     * Style and theme ids. Underscores stand in for the dots of dotted style names, so
     * Theme_BravaRa refers to the style Theme.BravaRa.
     */
    public static final class style {
        /**
         * Style and theme ids, given where Android expects a style resource, for example as a
         * dialog's theme argument. BravaRaDialogTheme has no dotted prefix, unlike the other
         * entries.
         */
        public static int BravaRaDialogTheme = 2131886080;
        public static int Base_Theme_BravaRa = 2131886155;
        public static int TextAppearance_BravaRa_Body = 2131886523;
        public static int TextAppearance_BravaRa_Headline = 2131886524;
        public static int TextInputEditTextBlueCursor = 2131886675;
        /**
         * Theme_BravaRa and Base_Theme_BravaRa are distinct ids, 2131886676 and 2131886155, so
         * applying one does not apply the other.
         */
        public static int Theme_BravaRa = 2131886676;
        public static int Widget_BravaRa_Button = 2131886902;
        public static int Widget_BravaRa_DialogButton = 2131886903;
    }

    /**
     * XML resource ids that Resources.getXml can open as a parser; a field here is the id of the
     * file, not its parsed content.
     */
    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        /**
         * Ends the last table; like every other field in the class, it is a non-final static int
         * read at run time.
         */
        public static int file_paths = 2132017154;
    }
}
