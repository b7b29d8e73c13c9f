package com.velsavan.social.global;

public final class R {
    private R() {}

    public static final class color {
        public static int isl_activity_translucent_background = 2131099851;
        public static int isl_target_activity_header_view_background = 2131099852;
        public static int isl_target_activity_header_view_text_color = 2131099853;
        public static int isl_target_activity_view_background = 2131099854;
        public static int isl_target_activity_view_label = 2131099855;

        private color() {}
    }

    public static final class dimen {
        public static int isl_default_padding = 2131165451;
        public static int isl_target_activity_header_extra_padding = 2131165452;
        public static int isl_target_activity_header_view_font_size = 2131165453;
        public static int isl_target_activity_header_view_height = 2131165454;
        public static int isl_target_activity_icon_margin_left = 2131165455;
        public static int isl_target_activity_padding_horizontal = 2131165456;
        public static int isl_target_activity_padding_vertical = 2131165457;
        public static int isl_target_activity_recycler_padding = 2131165458;
        public static int isl_target_activity_view_height = 2131165459;
        public static int isl_target_activity_view_icon_size = 2131165460;
        public static int isl_target_activity_view_label_icon_margin = 2131165461;
        public static int isl_target_activity_view_text_size = 2131165462;

        private dimen() {}
    }

    public static final class drawable {
        public static int isl_shadow_bottom = 2131231307;

        private drawable() {}
    }

    public static final class id {
        public static int activity_chooser_sticky_title = 2131361874;
        public static int activity_chooser_sticky_title_shadow = 2131361875;
        public static int activity_target_chooser_background = 2131361877;
        public static int activity_target_chooser_recycler_list = 2131361878;
        public static int activity_target_chooser_root_view = 2131361879;
        public static int all_desc = 2131361904;
        public static int bottom_menu = 2131362029;
        public static int discord_desc = 2131362181;
        public static int fb_desc = 2131362271;
        public static int instagram_desc = 2131362391;
        public static int social_config = 2131362955;
        public static int target_activity_view_icon = 2131363008;
        public static int target_activity_view_label = 2131363009;
        public static int twitter_desc = 2131363072;
        public static int whatsapp_desc = 2131363102;

        private id() {}
    }

    public static final class layout {
        public static int activity_zen_social_global_debug = 2131558443;
        public static int isl_activity_target_chooser = 2131558722;
        public static int isl_target_activity_view = 2131558723;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2132017198;
        public static int isl_default_sharing_label = 2132017449;

        private string() {}
    }

    public static final class style {
        public static int IntentShareTheme = 2132083027;
        public static int isl_ActivityThemeBase = 2132083988;

        private style() {}
    }
}
