package com.prirovik.deco;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        public static int ic_launcher_background = 2131755011;
        public static int ic_launcher_foreground = 2131755012;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2132017198;
        public static int game_view_content_description = 2132017425;
    }
}
