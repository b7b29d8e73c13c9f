package com.velsavan.core;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131099734;
        public static int colorPrimary = 2131099735;
        public static int colorPrimaryDark = 2131099736;

        private color() {}
    }

    public static final class drawable {
        public static int border_shadow = 2131231052;
        public static int ic_close_white_18dp = 2131231271;
        public static int ic_close_white_24dp = 2131231272;
        public static int ic_close_white_36dp = 2131231273;
        public static int ic_close_white_48dp = 2131231274;
        public static int icon_delete = 2131231295;

        private drawable() {}
    }

    public static final class id {
        public static int button = 2131362060;
        public static int button_close_img = 2131362063;
        public static int checkbox = 2131362084;
        public static int content_list = 2131362127;
        public static int core_modules_list = 2131362131;
        public static int core_modules_title = 2131362132;
        public static int core_nav = 2131362133;
        public static int detail = 2131362171;
        public static int fragment_common_listview = 2131362290;
        public static int fragment_module_issues = 2131362294;
        public static int fragment_zen_core_modules = 2131362304;
        public static int item_root_view = 2131362606;
        public static int ivIcon = 2131362608;
        public static int list_view = 2131362641;
        public static int module_issues_list = 2131362691;
        public static int module_open_debug_view = 2131362692;
        public static int module_title = 2131362693;
        public static int module_version = 2131362694;
        public static int name = 2131362735;
        public static int nav_host_fragment = 2131362743;
        public static int nortch_has = 2131362760;
        public static int nortch_height = 2131362761;
        public static int progressBar = 2131362858;
        public static int section_title = 2131362908;
        public static int subtitle = 2131362990;
        public static int title = 2131363040;
        public static int user_consent_list = 2131363080;
        public static int webview = 2131363100;
        public static int zen_web_view = 2131363116;

        private id() {}
    }

    public static final class layout {
        public static int activity_zen_core_debug = 2131558437;
        public static int activity_zen_core_notch = 2131558438;
        public static int activity_zen_core_user_consent = 2131558439;
        public static int activity_zen_device_tool = 2131558440;
        public static int activity_zen_html = 2131558441;
        public static int activity_zen_review_debug = 2131558442;
        public static int activity_zen_web_view = 2131558444;
        public static int fragment_common_listview = 2131558684;
        public static int fragment_module_issues = 2131558687;
        public static int fragment_zen_core_modules = 2131558706;
        public static int layout_delete_imageview = 2131558725;
        public static int listitem_basicinfo = 2131558733;
        public static int listitem_basicinfo_2 = 2131558734;
        public static int listitem_basicinfo_error = 2131558735;
        public static int listitem_button = 2131558736;
        public static int listitem_button_error = 2131558737;
        public static int listitem_checkbox = 2131558738;
        public static int listitem_module = 2131558739;
        public static int listitem_section = 2131558740;

        private layout() {}
    }

    public static final class navigation {
        public static int core_nav = 2131820545;

        private navigation() {}
    }

    public static final class string {
        public static int TID_UI_ACCEPT = 2132017160;
        public static int TID_UI_IMPORTANT_NEWS = 2132017161;
        public static int TID_UI_PRIVACYUPDATE_DESC = 2132017162;
        public static int TID_UI_PRIVACYUPDATE_TITLE = 2132017163;
        public static int TID_UI_PRIVACY_CCPA = 2132017164;
        public static int TID_UI_PRIVACY_UPDATA = 2132017165;
        public static int app_name = 2132017198;

        private string() {}
    }

    public static final class style {
        public static int AlertDialogCustom = 2132082690;
        public static int AppTheme2 = 2132082704;
        public static int MaterialAlertDialog_Policy = 2132083050;
        public static int MaterialAlertDialog_Policy_Button_Ok = 2132083051;
        public static int ZENDebugTheme = 2132083932;
        public static int ZENDebugTheme_Error = 2132083933;
        public static int ZENThemeTransparent = 2132083934;

        private style() {}
    }
}
