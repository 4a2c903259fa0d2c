/*
 * Maps the styleable arrays of the two nested-scroll layouts to the positions at which each
 * attribute is read from a TypedArray obtained with those arrays.
 */
package com.vivo.springkit;

import com.vivo.musicwidgetmix.R;

/**
 * Constants for reading styled attributes; each *_name index points into its matching array, so
 * arrays and indices must change together. The arrays are the ones aapt generates from
 * res/values/attrs_spring.xml (aapt v1 cannot pin attrs to fixed numbers).
 */
public final class ResourceIds
{

	/**
	 * Groups one array per layout with the index constants for that array; an index only means
	 * something when used with the array that has the same prefix.
	 */
	public static final class Styleable
	{

		/**
		 * Holds two attributes, so the valid indices here are 0 and 1; for example, touch_enable
		 * is read at position 1 of the TypedArray.
		 */
		public static final int NestedScrollLayout[] = R.styleable.NestedScrollLayout;
		public static final int NestedScrollLayout_disallowintercept_enable = 0;
		public static final int NestedScrollLayout_touch_enable = 1;
		/**
		 * Indices 0 through 28 follow the alphabetical order of the attribute names; inserting a
		 * new attribute into the array moves every attribute after it, so each later constant must
		 * be renumbered.
		 */
		public static final int NestedScrollRefreshLoadMoreLayout[] = R.styleable.NestedScrollRefreshLoadMoreLayout;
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
		/**
		 * The rl_ entries are attributes separate from the unprefixed ones above, for example
		 * rl_refresh_enabled at 21 versus refresh_enabled at 11, so each must be read with its own
		 * index.
		 */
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
		/**
		 * The highest index, 28, requires the array to hold at least 29 entries.
		 */
		public static final int NestedScrollRefreshLoadMoreLayout_swiping_to_refresh_to_default_scrolling_duration = 28;
	}

}
