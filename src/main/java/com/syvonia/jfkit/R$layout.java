/*
 * Declares layout identifiers as static final int constants, read by name elsewhere, with no
 * behaviour beyond an empty constructor. Values run from 2131623937 to 2131624194, i.e. 0x7F0E0001
 * to 0x7F0E0102, and are consecutive from 0x01 to 0x1C before skipping ahead.
 */
package com.syvonia.jfkit;

public abstract class R$layout
{

	public static final int layout_7f0e0001 = 2131623937;
	public static final int activity_fish = 2131623938;
	public static final int activity_fragment_test = 2131623939;
	public static final int activity_address_book_main = 2131623940;
	public static final int activity_address_book_search = 2131623941;
	public static final int activity_main = 2131623942;
	public static final int activity_qw = 2131623943;
	public static final int activity_seg_main = 2131623944;
	public static final int activity_settings = 2131623945;
	public static final int activity_web = 2131623946;
	public static final int cell_view = 2131623947;
	public static final int container = 2131623948;
	public static final int cycle_view_layout = 2131623949;
	public static final int dialog_share_content = 2131623950;
	public static final int dialog_share_title = 2131623951;
	public static final int fragment_address_of_group = 2131623952;
	public static final int fragment_fish = 2131623953;
	public static final int fragment_group_view = 2131623954;
	public static final int header = 2131623955;
	/**
	 * The kkview fields are numbered in text order, not numeric order: kkview0 is 0x14, kkview1
	 * 0x15, kkview10 to kkview14 take 0x16 to 0x1A, then kkview2 is 0x1B and kkview3 0x1C.
	 */
	public static final int kkview0 = 2131623956;
	public static final int kkview1 = 2131623957;
	public static final int kkview10 = 2131623958;
	public static final int kkview11 = 2131623959;
	public static final int kkview12 = 2131623960;
	public static final int kkview13 = 2131623961;
	public static final int kkview14 = 2131623962;
	public static final int kkview2 = 2131623963;
	public static final int kkview3 = 2131623964;
	/**
	 * settings_preference_item is 0x7F0E002B, leaving 0x1D to 0x2A unused here; the layout_ names
	 * after it spell their value, so 2131624065 is 0x7F0E0081.
	 */
	public static final int settings_preference_item = 2131623979;
	public static final int layout_7f0e0081 = 2131624065;
	public static final int layout_7f0e0082 = 2131624066;
	public static final int layout_7f0e00c6 = 2131624134;
	public static final int layout_7f0e00c7 = 2131624135;
	public static final int layout_7f0e00ce = 2131624142;
	public static final int layout_7f0e00cf = 2131624143;
	public static final int layout_7f0e00d3 = 2131624147;
	public static final int layout_7f0e00d4 = 2131624148;
	public static final int layout_7f0e00e7 = 2131624167;
	public static final int layout_7f0e00fb = 2131624187;
	public static final int layout_7f0e00fc = 2131624188;
	public static final int layout_7f0e00fd = 2131624189;
	public static final int layout_7f0e0102 = 2131624194;

	/**
	 * Empty, because the abstract class has no instance state.
	 */
	public R$layout()
	{
	}
}
