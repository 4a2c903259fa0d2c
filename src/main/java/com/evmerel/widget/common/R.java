package com.evmerel.widget.common;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int NestedScrollLayout_disallowintercept_enable = 0;
        public static final int NestedScrollLayout_touch_enable = 1;
        public static final int[] NestedScrollLayout = {
                R.attr.disallowintercept_enable,
                R.attr.touch_enable,
        };
        public static final int[] NestedScrollRefreshLoadMoreLayout = {
                R.attr.default_to_loading_more_scrolling_duration,
                R.attr.default_to_refreshing_scrolling_duration,
                R.attr.drag_ratio,
                R.attr.is_reverse_order,
                R.attr.load_more_complete_delay_duration,
                R.attr.load_more_complete_to_default_scrolling_duration,
                R.attr.load_more_enabled,
                R.attr.load_more_final_drag_offset,
                R.attr.load_more_trigger_offset,
                R.attr.refresh_complete_delay_duration,
                R.attr.refresh_complete_to_default_scrolling_duration,
                R.attr.refresh_enabled,
                R.attr.refresh_final_drag_offset,
                R.attr.refresh_trigger_offset,
                R.attr.release_to_loading_more_scrolling_duration,
                R.attr.release_to_refreshing_scrolling_duration,
                0x7f040171,
                0x7f040172,
                0x7f040173,
                0x7f040174,
                0x7f040175,
                0x7f040176,
                0x7f040177,
                0x7f040178,
                0x7f040179,
                0x7f04017a,
                R.attr.swipe_style,
                R.attr.swiping_to_load_more_to_default_scrolling_duration,
                R.attr.swiping_to_refresh_to_default_scrolling_duration,
        };
        public static final int NestedScrollRefreshLoadMoreLayout_default_to_loading_more_scrolling_duration = 0;
        public static final int NestedScrollRefreshLoadMoreLayout_default_to_refreshing_scrolling_duration = 1;
        public static final int NestedScrollRefreshLoadMoreLayout_drag_ratio = 2;
        public static final int NestedScrollRefreshLoadMoreLayout_is_reverse_order = 3;
        public static final int NestedScrollRefreshLoadMoreLayout_load_more_complete_delay_duration = 4;
        public static final int NestedScrollRefreshLoadMoreLayout_load_more_complete_to_default_scrolling_duration = 5;
        public static final int NestedScrollRefreshLoadMoreLayout_load_more_enabled = 6;
        public static final int NestedScrollRefreshLoadMoreLayout_load_more_final_drag_offset = 7;
        public static final int NestedScrollRefreshLoadMoreLayout_load_more_trigger_offset = 8;
        public static final int NestedScrollRefreshLoadMoreLayout_refresh_complete_delay_duration = 9;
        public static final int NestedScrollRefreshLoadMoreLayout_refresh_complete_to_default_scrolling_duration = 10;
        public static final int NestedScrollRefreshLoadMoreLayout_refresh_enabled = 11;
        public static final int NestedScrollRefreshLoadMoreLayout_refresh_final_drag_offset = 12;
        public static final int NestedScrollRefreshLoadMoreLayout_refresh_trigger_offset = 13;
        public static final int NestedScrollRefreshLoadMoreLayout_release_to_loading_more_scrolling_duration = 14;
        public static final int NestedScrollRefreshLoadMoreLayout_release_to_refreshing_scrolling_duration = 15;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 16;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 17;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 18;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 19;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 20;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 21;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 22;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 23;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 24;
        public static final int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 25;
        public static final int NestedScrollRefreshLoadMoreLayout_swipe_style = 26;
        public static final int NestedScrollRefreshLoadMoreLayout_swiping_to_load_more_to_default_scrolling_duration = 27;
        public static final int NestedScrollRefreshLoadMoreLayout_swiping_to_refresh_to_default_scrolling_duration = 28;

        private styleable() {
        }
    }

    public static final class style {
        public static final int Transparent = 0x7f0f012b;
        public static final int VIVOWidgetNone = 0x7f0f012c;
        public static final int VIVOWidgetTranslucent = 0x7f0f012d;

        private style() {
        }
    }

    public static final class layout {
        public static final int layout = 0x7f0c0030;

        private layout() {
        }
    }

    public static final class id {
        public static final int above = 0x7f090006;
        public static final int blew = 0x7f090054;
        public static final int classic = 0x7f090076;
        public static final int root_layout = 0x7f0901be;
        public static final int scale = 0x7f0901c0;

        private id() {
        }
    }

    public static final class drawable {
        public static final int error_view = 0x7f0800ff;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int default_to_loading_more_scrolling_duration = 0x7f040076;
        public static final int default_to_refreshing_scrolling_duration = 0x7f040077;
        public static final int disallowintercept_enable = 0x7f04007b;
        public static final int drag_ratio = 0x7f040081;
        public static final int is_reverse_order = 0x7f0400c7;
        public static final int load_more_complete_delay_duration = 0x7f04011d;
        public static final int load_more_complete_to_default_scrolling_duration = 0x7f04011e;
        public static final int load_more_enabled = 0x7f04011f;
        public static final int load_more_final_drag_offset = 0x7f040120;
        public static final int load_more_trigger_offset = 0x7f040121;
        public static final int refresh_complete_delay_duration = 0x7f040169;
        public static final int refresh_complete_to_default_scrolling_duration = 0x7f04016a;
        public static final int refresh_enabled = 0x7f04016b;
        public static final int refresh_final_drag_offset = 0x7f04016c;
        public static final int refresh_trigger_offset = 0x7f04016d;
        public static final int release_to_loading_more_scrolling_duration = 0x7f04016e;
        public static final int release_to_refreshing_scrolling_duration = 0x7f04016f;
        public static final int swipe_style = 0x7f040197;
        public static final int swiping_to_load_more_to_default_scrolling_duration = 0x7f040198;
        public static final int swiping_to_refresh_to_default_scrolling_duration = 0x7f040199;
        public static final int touch_enable = 0x7f0401c3;

        private attr() {
        }
    }
}
