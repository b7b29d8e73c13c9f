package com.velsavan.social;

public final class R {
    private R() {}

    public static final class dimen {
        public static int fab_margin = 2131165399;

        private dimen() {}
    }

    public static final class id {
        public static int action_FirstFragment_to_SecondFragment = 2131361852;
        public static int action_SecondFragment_to_FirstFragment = 2131361853;
        public static int action_fragment_login_to_fragment_login_detail = 2131361864;
        public static int bottom_navigation_view = 2131362030;
        public static int fragment_login = 2131362292;
        public static int fragment_login_detail = 2131362293;
        public static int fragment_share = 2131362295;
        public static int list_detail_items = 2131362634;
        public static int list_login_debug = 2131362638;
        public static int nav_host_fragment = 2131362743;
        public static int share_config = 2131362914;
        public static int share_debug = 2131362915;
        public static int social_nav_graph = 2131362956;
        public static int toolbar = 2131363053;

        private id() {}
    }

    public static final class layout {
        public static int activity_social_debug = 2131558431;
        public static int fragment_login_debug = 2131558685;
        public static int fragment_login_detail = 2131558686;
        public static int fragment_share = 2131558688;

        private layout() {}
    }

    public static final class menu {
        public static int social_bottom_nav_menu = 2131689474;

        private menu() {}
    }

    public static final class navigation {
        public static int social_nav_graph = 2131820546;

        private navigation() {}
    }

    public static final class string {
        public static int app_name = 2132017198;
        public static int debug_bottom_menu_login = 2132017351;
        public static int debug_bottom_menu_share = 2132017353;
        public static int next = 2132017564;
        public static int previous = 2132017597;
        public static int title_activity_social_debug = 2132017647;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2132082700;
        public static int AppTheme_AppBarOverlay = 2132082701;
        public static int AppTheme_NoActionBar = 2132082702;
        public static int AppTheme_PopupOverlay = 2132082703;

        private style() {}
    }
}
