package com.velsavan.tracking;

public final class R {
    private R() {
    }

    public static final class array {
        public static int adTypes = 0x7f030000;

        private array() {
        }
    }

    public static final class dimen {
        public static int text_margin = 0x7f07042d;

        private dimen() {
        }
    }

    public static final class id {
        public static int TKTriggerTestEventFragment = 0x7f0a0013;
        public static int back_to_debug_fragment = 0x7f0a0095;
        public static int bottom_navigation_view = 0x7f0a00ee;
        public static int btn_clear_all = 0x7f0a0101;
        public static int btn_delete = 0x7f0a0102;
        public static int btn_detail = 0x7f0a0103;
        public static int btn_goto_begin = 0x7f0a0104;
        public static int btn_goto_end = 0x7f0a0105;
        public static int btn_refresh = 0x7f0a0107;
        public static int btn_test_event_trigger = 0x7f0a0109;
        public static int btn_view = 0x7f0a010a;
        public static int button_send = 0x7f0a0114;
        public static int cb_is_enabled = 0x7f0a011a;
        public static int content_list = 0x7f0a014f;
        public static int debug_functions = 0x7f0a016f;
        public static int detail = 0x7f0a017b;
        public static int event_name = 0x7f0a01a7;
        public static int event_params = 0x7f0a01a8;
        public static int fragment_tk_only_once_record = 0x7f0a01f8;
        public static int fragment_tk_user_act_event_detail = 0x7f0a01f9;
        public static int fragment_tk_user_act_events = 0x7f0a01fa;
        public static int left_guideline = 0x7f0a0341;
        public static int list_event_providers = 0x7f0a034b;
        public static int list_event_records = 0x7f0a034c;
        public static int list_package_queue = 0x7f0a034f;
        public static int list_properties = 0x7f0a0350;
        public static int nav_host_fragment = 0x7f0a03b7;
        public static int open_trigger_test_event_fragment = 0x7f0a03e8;
        public static int pack_count = 0x7f0a03ec;
        public static int provider_detail = 0x7f0a0430;
        public static int provider_list = 0x7f0a0431;
        public static int provider_name = 0x7f0a0432;
        public static int right_guideline = 0x7f0a043e;
        public static int test_event_list = 0x7f0a04c8;
        public static int test_event_name = 0x7f0a04c9;
        public static int timestamp = 0x7f0a04df;
        public static int title = 0x7f0a04e0;
        public static int tk_debug_activity_nav = 0x7f0a04e3;
        public static int tk_debug_dest = 0x7f0a04e4;
        public static int tk_debug_title = 0x7f0a04e5;
        public static int tk_eventlog_item_detail_dest = 0x7f0a04e6;
        public static int tk_eventloglist_dest = 0x7f0a04e7;
        public static int tk_eventlogmenu_dest = 0x7f0a04e8;
        public static int tk_runtime_dest = 0x7f0a04e9;
        public static int tk_runtime_title = 0x7f0a04ea;
        public static int tk_trigger_test_event_title = 0x7f0a04eb;
        public static int toolbar = 0x7f0a04ed;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_tk_debug = 0x7f0d0020;
        public static int activity_tk_packagedetail = 0x7f0d0021;
        public static int activity_tk_packagequeue = 0x7f0d0022;
        public static int dialog_trigger_event = 0x7f0d010b;
        public static int fragment_tk_debug = 0x7f0d0121;
        public static int fragment_tk_eventlogdetail = 0x7f0d0122;
        public static int fragment_tk_eventloglist = 0x7f0d0123;
        public static int fragment_tk_eventlogmenu = 0x7f0d0124;
        public static int fragment_tk_only_once_record = 0x7f0d0125;
        public static int fragment_tk_runtime = 0x7f0d0126;
        public static int fragment_tk_triggertestevent = 0x7f0d0127;
        public static int fragment_tk_user_act_event_detail = 0x7f0d0128;
        public static int fragment_tk_user_act_events = 0x7f0d0129;
        public static int listitem_tkeventloglistitem = 0x7f0d0158;
        public static int listitem_tkeventlogmenuitem = 0x7f0d0159;
        public static int listitem_tkpackage = 0x7f0d015a;
        public static int listitem_tkruntimeprovider = 0x7f0d015b;
        public static int listitem_tktestevent = 0x7f0d015c;

        private layout() {
        }
    }

    public static final class menu {
        public static int tk_bottom_nav_menu = 0x7f0f0003;

        private menu() {
        }
    }

    public static final class navigation {
        public static int tk_debug_activity_nav = 0x7f110003;

        private navigation() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f14002e;
        public static int debug_bottom_menu_debug = 0x7f1400c5;
        public static int debug_bottom_menu_eventlog = 0x7f1400c6;
        public static int debug_bottom_menu_runtime = 0x7f1400c8;
        public static int only_once_event_record = 0x7f1401ad;
        public static int user_act_event_detail = 0x7f140275;
        public static int user_act_events = 0x7f140276;

        private string() {
        }
    }
}
