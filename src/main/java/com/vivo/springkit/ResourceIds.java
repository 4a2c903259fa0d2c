package com.vivo.springkit;

/**
 * Constants for reading styled attributes; each *_name index points into its matching array, so
 * arrays and indices must change together.
 */
public final class ResourceIds
{

	public static final class Styleable
	{

		/**
		 * Attribute ids for NestedScrollLayout, in the order the two index constants below expect.
		 */
		public static final int NestedScrollLayout[] = {
		        2130968699, 2130969027
		    };
		/**
		 * Index 0 and 1 into NestedScrollLayout; reordering the array without updating these reads
		 * the wrong attribute.
		 */
		public static final int NestedScrollLayout_disallowintercept_enable = 0;
		public static final int NestedScrollLayout_touch_enable = 1;
		/**
		 * Twenty-nine attribute ids; indices 0 to 28 below address them by position, so the length
		 * and order must stay in step.
		 */
		public static final int NestedScrollRefreshLoadMoreLayout[] = {
		        2130968694, 2130968695, 2130968705, 2130968775, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968937, 
		        2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968947, 2130968948, 
		        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968983, 2130968984, 2130968985
		    };
		/**
		 * Indices are alphabetical by attribute name, matching the array order; inserting an id
		 * shifts every later index.
		 */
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
	}

}
