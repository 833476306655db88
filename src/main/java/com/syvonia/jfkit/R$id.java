/*
 * Holds integer identifiers as public static final constants and nothing else, so code that names
 * a field gets a fixed number with no lookup or state. Many field names spell their own value in
 * hexadecimal: id_7f0b0033 holds 0x7F0B0033, which is 2131427379. Every value shown lies between
 * 2131427350 (0x7F0B0016) and 2131428345 (0x7F0B03F9). Fields are declared out of numeric order,
 * which has no effect in Java.
 */
package com.syvonia.jfkit;

/**
 * Being abstract, the class cannot be created with new R$id(), and none is needed, because every
 * member a caller reads is static.
 */
public abstract class R$id
{

	/**
	 * Each field here is static final with a constant initializer, so javac copies the number into
	 * every class that reads it; a changed value reaches compiled readers only after they are
	 * rebuilt.
	 */
	public static final int id_7f0b0033 = 2131427379;
	public static final int id_7f0b01d1 = 2131427793;
	/**
	 * tv_tab_address_book is 2131428197, i.e. 0x7F0B0365, and with tab_address_book_linearLayout
	 * (0x364), tv_address_book_button (0x366) and tv_tab_address_book_amount (0x367) it forms a
	 * run of four consecutive values.
	 */
	public static final int tv_tab_address_book = 2131428197;
	public static final int id_7f0b0034 = 2131427380;
	public static final int id_7f0b01d3 = 2131427795;
	public static final int tv_address_book_button = 2131428198;
	public static final int id_7f0b0035 = 2131427381;
	public static final int id_7f0b01d9 = 2131427801;
	public static final int tv_tab_address_book_amount = 2131428199;
	public static final int id_7f0b0036 = 2131427382;
	public static final int id_7f0b01e1 = 2131427809;
	public static final int id_7f0b0369 = 2131428201;
	public static final int id_7f0b0037 = 2131427383;
	public static final int id_7f0b01e8 = 2131427816;
	public static final int id_7f0b036a = 2131428202;
	public static final int id_7f0b0038 = 2131427384;
	public static final int id_7f0b0206 = 2131427846;
	public static final int id_7f0b036b = 2131428203;
	public static final int id_7f0b0039 = 2131427385;
	public static final int id_7f0b0207 = 2131427847;
	public static final int id_7f0b036c = 2131428204;
	/**
	 * main_listview is 2131427401, i.e. 0x7F0B0049, one below id_7f0b004a on the next line.
	 */
	public static final int main_listview = 2131427401;
	public static final int id_7f0b021d = 2131427869;
	public static final int id_7f0b036d = 2131428205;
	public static final int id_7f0b004a = 2131427402;
	public static final int id_7f0b021e = 2131427870;
	public static final int id_7f0b036f = 2131428207;
	public static final int id_7f0b004d = 2131427405;
	public static final int id_7f0b023f = 2131427903;
	public static final int id_7f0b0370 = 2131428208;
	public static final int id_7f0b004e = 2131427406;
	public static final int id_7f0b026a = 2131427946;
	public static final int id_7f0b0371 = 2131428209;
	public static final int id_7f0b004f = 2131427407;
	public static final int id_7f0b0282 = 2131427970;
	public static final int id_7f0b0372 = 2131428210;
	public static final int id_7f0b0050 = 2131427408;
	public static final int id_7f0b0283 = 2131427971;
	public static final int id_7f0b037d = 2131428221;
	public static final int id_7f0b0051 = 2131427409;
	public static final int id_7f0b0285 = 2131427973;
	public static final int id_7f0b037e = 2131428222;
	public static final int id_7f0b0052 = 2131427410;
	public static final int id_7f0b0286 = 2131427974;
	public static final int id_7f0b0380 = 2131428224;
	public static final int id_7f0b0053 = 2131427411;
	public static final int id_7f0b0287 = 2131427975;
	public static final int id_7f0b0381 = 2131428225;
	public static final int id_7f0b0054 = 2131427412;
	public static final int id_7f0b0288 = 2131427976;
	public static final int id_7f0b038c = 2131428236;
	public static final int id_7f0b0057 = 2131427415;
	public static final int id_7f0b0289 = 2131427977;
	public static final int id_7f0b0395 = 2131428245;
	public static final int id_7f0b0058 = 2131427416;
	public static final int id_7f0b02b3 = 2131428019;
	public static final int id_7f0b0397 = 2131428247;
	public static final int id_7f0b0059 = 2131427417;
	public static final int id_7f0b02d8 = 2131428056;
	public static final int id_7f0b0398 = 2131428248;
	public static final int id_7f0b005a = 2131427418;
	public static final int id_7f0b02d9 = 2131428057;
	public static final int id_7f0b039b = 2131428251;
	public static final int id_7f0b005b = 2131427419;
	public static final int id_7f0b02df = 2131428063;
	public static final int id_7f0b03a5 = 2131428261;
	/**
	 * dark_background is 2131427420, i.e. 0x7F0B005C, filling the gap between id_7f0b005b and
	 * id_7f0b005e.
	 */
	public static final int dark_background = 2131427420;
	public static final int id_7f0b02e9 = 2131428073;
	public static final int id_7f0b03cd = 2131428301;
	public static final int id_7f0b005e = 2131427422;
	public static final int id_7f0b02f0 = 2131428080;
	public static final int id_7f0b03ce = 2131428302;
	public static final int id_7f0b0060 = 2131427424;
	public static final int id_7f0b02f2 = 2131428082;
	public static final int id_7f0b03d0 = 2131428304;
	public static final int id_7f0b0061 = 2131427425;
	public static final int id_7f0b0307 = 2131428103;
	public static final int id_7f0b03e5 = 2131428325;
	/**
	 * settings_listview, 2131427350 or 0x7F0B0016, is the lowest value in the class even though it
	 * is declared far down the list.
	 */
	public static final int settings_listview = 2131427350;
	public static final int id_7f0b0063 = 2131427427;
	public static final int id_7f0b0309 = 2131428105;
	public static final int id_7f0b03e6 = 2131428326;
	/**
	 * test (0x1A) starts an unbroken run: id_7f0b001b, progress_horizontal (0x1C),
	 * progress_circular (0x1D), action_settings (0x1E), textView (0x1F), then id_7f0b0020 through
	 * id_7f0b0039, even though their declarations are interleaved with distant values.
	 */
	public static final int test = 2131427354;
	/**
	 * tabLayout is 0x7F0B006A, pager_tab_strip two above it at 0x6C, and titlepager at 0x7D.
	 */
	public static final int tabLayout = 2131427434;
	public static final int id_7f0b030a = 2131428106;
	public static final int id_7f0b03e7 = 2131428327;
	public static final int id_7f0b001b = 2131427355;
	public static final int pager_tab_strip = 2131427436;
	public static final int id_7f0b030b = 2131428107;
	public static final int id_7f0b03e8 = 2131428328;
	public static final int progress_horizontal = 2131427356;
	public static final int titlepager = 2131427453;
	public static final int id_7f0b030f = 2131428111;
	public static final int id_7f0b03ed = 2131428333;
	public static final int progress_circular = 2131427357;
	public static final int id_7f0b009d = 2131427485;
	public static final int id_7f0b0310 = 2131428112;
	public static final int id_7f0b03f9 = 2131428345;
	public static final int action_settings = 2131427358;
	public static final int id_7f0b00b6 = 2131427510;
	public static final int id_7f0b0311 = 2131428113;
	public static final int textView = 2131427359;
	public static final int id_7f0b00d7 = 2131427543;
	public static final int id_7f0b0312 = 2131428114;
	public static final int id_7f0b0020 = 2131427360;
	public static final int id_7f0b00d8 = 2131427544;
	public static final int id_7f0b0313 = 2131428115;
	public static final int id_7f0b0021 = 2131427361;
	public static final int id_7f0b00d9 = 2131427545;
	public static final int id_7f0b0315 = 2131428117;
	public static final int id_7f0b0022 = 2131427362;
	public static final int id_7f0b00ef = 2131427567;
	public static final int id_7f0b0316 = 2131428118;
	public static final int id_7f0b0023 = 2131427363;
	public static final int id_7f0b00f0 = 2131427568;
	public static final int id_7f0b0317 = 2131428119;
	public static final int id_7f0b0024 = 2131427364;
	public static final int id_7f0b00f2 = 2131427570;
	public static final int id_7f0b0318 = 2131428120;
	public static final int id_7f0b0025 = 2131427365;
	public static final int id_7f0b00fa = 2131427578;
	public static final int id_7f0b0319 = 2131428121;
	public static final int id_7f0b0026 = 2131427366;
	public static final int id_7f0b00fc = 2131427580;
	public static final int id_7f0b0320 = 2131428128;
	public static final int id_7f0b0027 = 2131427367;
	public static final int id_7f0b0108 = 2131427592;
	public static final int id_7f0b032f = 2131428143;
	public static final int id_7f0b0028 = 2131427368;
	public static final int id_7f0b0109 = 2131427593;
	public static final int id_7f0b0340 = 2131428160;
	public static final int id_7f0b0029 = 2131427369;
	public static final int id_7f0b0113 = 2131427603;
	/**
	 * triangleIconView is 2131428161, i.e. 0x7F0B0341, sitting between id_7f0b0340 and
	 * id_7f0b0344.
	 */
	public static final int triangleIconView = 2131428161;
	public static final int id_7f0b002a = 2131427370;
	public static final int id_7f0b0137 = 2131427639;
	public static final int id_7f0b0344 = 2131428164;
	public static final int id_7f0b002b = 2131427371;
	public static final int id_7f0b0138 = 2131427640;
	public static final int id_7f0b0346 = 2131428166;
	public static final int id_7f0b002c = 2131427372;
	public static final int id_7f0b0180 = 2131427712;
	public static final int id_7f0b034b = 2131428171;
	public static final int id_7f0b002d = 2131427373;
	public static final int id_7f0b0181 = 2131427713;
	public static final int id_7f0b034c = 2131428172;
	public static final int id_7f0b002e = 2131427374;
	public static final int id_7f0b01b0 = 2131427760;
	public static final int id_7f0b034d = 2131428173;
	public static final int id_7f0b002f = 2131427375;
	public static final int id_7f0b01b4 = 2131427764;
	public static final int id_7f0b035d = 2131428189;
	public static final int id_7f0b0030 = 2131427376;
	public static final int id_7f0b01bf = 2131427775;
	/**
	 * tab_main_linearLayout is 2131428190, i.e. 0x7F0B035E, a few values below the address-book
	 * run that starts at 0x364.
	 */
	public static final int tab_main_linearLayout = 2131428190;
	public static final int id_7f0b0031 = 2131427377;
	public static final int id_7f0b01c7 = 2131427783;
	public static final int id_7f0b0363 = 2131428195;
	public static final int id_7f0b0032 = 2131427378;
	public static final int id_7f0b01c9 = 2131427785;
	public static final int tab_address_book_linearLayout = 2131428196;

	/**
	 * The empty body does nothing, since the class has no fields to set; it is reachable only
	 * through a subclass.
	 */
	public R$id()
	{
	}
}
