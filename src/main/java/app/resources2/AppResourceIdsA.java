/*
 * Holds Android resource ids as int constants, each named RES_ followed by the eight uppercase hex
 * digits of its own decimal value. The class has no methods or state, and being abstract it is not
 * meant to be instantiated; callers read the constants statically by name. Every value shares the
 * high sixteen bits 0x7F0B. Under Android's id layout (package byte, type byte, 16-bit entry
 * index), they all belong to the app's own package (0x7F) and one resource type (0x0B) and differ
 * only in entry index. They are listed in strictly ascending order.
 */
package app.resources2;

// Android resource ids, named after their values.
public abstract class AppResourceIdsA {
	/**
	 * Worked check of the naming rule: 0x7F0B0000 is 2130706432 + 720896 = 2131427328, and adding
	 * entry index 0x0006 gives 2131427334, the value here. Nothing checks a name against its
	 * value, so any edit must change both together or the name stops describing the id.
	 */
	public static final int RES_7F0B0006 = 2131427334;

	/**
	 * The entry index jumps from 0x0006 to 0x0008, and jumps like this recur throughout the table.
	 * The ids are therefore not a contiguous run, and code must not reach a neighbouring id by
	 * adding or subtracting one from a constant.
	 */
	public static final int RES_7F0B0008 = 2131427336;

	public static final int RES_7F0B0009 = 2131427337;

	public static final int RES_7F0B000A = 2131427338;

	/**
	 * Each field is static final with a constant initializer, so Java treats it as a compile-time
	 * constant and copies the literal value into every class that reads it. Changing a value here
	 * has no effect on callers that were already compiled until they are rebuilt as well.
	 */
	public static final int RES_7F0B0011 = 2131427345;

	public static final int RES_7F0B0012 = 2131427346;

	public static final int RES_7F0B0013 = 2131427347;

	public static final int RES_7F0B0014 = 2131427348;

	public static final int RES_7F0B0016 = 2131427350;

	/**
	 * Another worked number: entry index 0x001A is 26, and 2131427328 + 26 = 2131427354. The hex
	 * digits after 0x7F0B in the name are always the value minus 2131427328.
	 */
	public static final int RES_7F0B001A = 2131427354;

	public static final int RES_7F0B001B = 2131427355;

	public static final int RES_7F0B001C = 2131427356;

	public static final int RES_7F0B001D = 2131427357;

	public static final int RES_7F0B001E = 2131427358;

	public static final int RES_7F0B001F = 2131427359;

	public static final int RES_7F0B0020 = 2131427360;

	public static final int RES_7F0B0021 = 2131427361;

	public static final int RES_7F0B0022 = 2131427362;

	public static final int RES_7F0B0023 = 2131427363;

	public static final int RES_7F0B0024 = 2131427364;

	public static final int RES_7F0B0025 = 2131427365;

	public static final int RES_7F0B0026 = 2131427366;

	public static final int RES_7F0B0027 = 2131427367;

	public static final int RES_7F0B0028 = 2131427368;

	public static final int RES_7F0B0029 = 2131427369;

	public static final int RES_7F0B002A = 2131427370;

	public static final int RES_7F0B002B = 2131427371;

	public static final int RES_7F0B002C = 2131427372;

	public static final int RES_7F0B002D = 2131427373;

	public static final int RES_7F0B002E = 2131427374;

	public static final int RES_7F0B002F = 2131427375;

	public static final int RES_7F0B0030 = 2131427376;

	public static final int RES_7F0B0031 = 2131427377;

	public static final int RES_7F0B0032 = 2131427378;

	public static final int RES_7F0B0033 = 2131427379;

	public static final int RES_7F0B0034 = 2131427380;

	public static final int RES_7F0B0035 = 2131427381;

	public static final int RES_7F0B0036 = 2131427382;

	public static final int RES_7F0B0037 = 2131427383;

	public static final int RES_7F0B0038 = 2131427384;

	public static final int RES_7F0B0039 = 2131427385;

	/**
	 * The index goes from 0x0039 to 0x0045 here, a step of twelve, and the decimal values differ
	 * by the same amount: 2131427397 - 2131427385 = 12. A gap in the name always appears as an
	 * equal gap in the value, because only the low sixteen bits change.
	 */
	public static final int RES_7F0B0045 = 2131427397;

	public static final int RES_7F0B0046 = 2131427398;

	public static final int RES_7F0B0047 = 2131427399;

	public static final int RES_7F0B0049 = 2131427401;

	public static final int RES_7F0B004A = 2131427402;

	/**
	 * Values are strictly ascending and therefore distinct. That lets these constants serve as
	 * case labels in one switch statement without a duplicate-label compile error, and lets a
	 * lookup keyed on the value map back to exactly one name.
	 */
	public static final int RES_7F0B004D = 2131427405;

	public static final int RES_7F0B004E = 2131427406;

	public static final int RES_7F0B004F = 2131427407;

	public static final int RES_7F0B0050 = 2131427408;

	public static final int RES_7F0B0051 = 2131427409;

	public static final int RES_7F0B0052 = 2131427410;

	public static final int RES_7F0B0053 = 2131427411;

	public static final int RES_7F0B0054 = 2131427412;

	public static final int RES_7F0B0057 = 2131427415;

	public static final int RES_7F0B0058 = 2131427416;

	public static final int RES_7F0B0059 = 2131427417;

	public static final int RES_7F0B005A = 2131427418;

	public static final int RES_7F0B005B = 2131427419;

	public static final int RES_7F0B005C = 2131427420;

	public static final int RES_7F0B005E = 2131427422;

	public static final int RES_7F0B0060 = 2131427424;

	public static final int RES_7F0B0061 = 2131427425;

	public static final int RES_7F0B0063 = 2131427427;

	public static final int RES_7F0B0067 = 2131427431;

	public static final int RES_7F0B0068 = 2131427432;

	public static final int RES_7F0B006A = 2131427434;

	public static final int RES_7F0B006C = 2131427436;

	public static final int RES_7F0B006F = 2131427439;

	public static final int RES_7F0B0071 = 2131427441;

	public static final int RES_7F0B0073 = 2131427443;

	public static final int RES_7F0B0074 = 2131427444;

	public static final int RES_7F0B0075 = 2131427445;

	public static final int RES_7F0B0076 = 2131427446;

	public static final int RES_7F0B007C = 2131427452;

	public static final int RES_7F0B007D = 2131427453;

	public static final int RES_7F0B007F = 2131427455;

	public static final int RES_7F0B0080 = 2131427456;

	public static final int RES_7F0B0081 = 2131427457;

	public static final int RES_7F0B0082 = 2131427458;

	/**
	 * Worked number from further along: 0x008C is 140, so RES_7F0B008C holds 2131427328 + 140 =
	 * 2131427468.
	 */
	public static final int RES_7F0B008C = 2131427468;

	public static final int RES_7F0B008D = 2131427469;

	public static final int RES_7F0B0095 = 2131427477;

	public static final int RES_7F0B0098 = 2131427480;

	public static final int RES_7F0B009B = 2131427483;

	public static final int RES_7F0B009C = 2131427484;

	public static final int RES_7F0B009D = 2131427485;

	public static final int RES_7F0B009F = 2131427487;

	public static final int RES_7F0B00A5 = 2131427493;

	public static final int RES_7F0B00A6 = 2131427494;

	public static final int RES_7F0B00A8 = 2131427496;

	public static final int RES_7F0B00A9 = 2131427497;

	public static final int RES_7F0B00AD = 2131427501;

	/**
	 * Here 0x00B6 is 182, giving 2131427510. Even at this size the entry index fits easily in the
	 * low sixteen bits, so the type byte 0x0B above it is untouched.
	 */
	public static final int RES_7F0B00B6 = 2131427510;

	public static final int RES_7F0B00B8 = 2131427512;

	public static final int RES_7F0B00BC = 2131427516;

	public static final int RES_7F0B00BD = 2131427517;

	public static final int RES_7F0B00BE = 2131427518;

	public static final int RES_7F0B00BF = 2131427519;

	public static final int RES_7F0B00C0 = 2131427520;

	public static final int RES_7F0B00C4 = 2131427524;

	public static final int RES_7F0B00CC = 2131427532;

	public static final int RES_7F0B00D1 = 2131427537;

	public static final int RES_7F0B00D2 = 2131427538;

	public static final int RES_7F0B00D7 = 2131427543;

	public static final int RES_7F0B00D8 = 2131427544;

	public static final int RES_7F0B00D9 = 2131427545;

	public static final int RES_7F0B00DE = 2131427550;

	public static final int RES_7F0B00E0 = 2131427552;

	public static final int RES_7F0B00EC = 2131427564;

	public static final int RES_7F0B00EF = 2131427567;

	public static final int RES_7F0B00F0 = 2131427568;

	public static final int RES_7F0B00F2 = 2131427570;

	public static final int RES_7F0B00F4 = 2131427572;

	public static final int RES_7F0B00F6 = 2131427574;

	public static final int RES_7F0B00F9 = 2131427577;

	public static final int RES_7F0B00FA = 2131427578;

	public static final int RES_7F0B00FB = 2131427579;

	public static final int RES_7F0B00FC = 2131427580;

	/**
	 * The entry index passes 0xFF at this point. Because the whole low sixteen bits hold the
	 * index, 0x0102 is simply 258, and the value 2131427328 + 258 = 2131427586 still carries the
	 * same 0x7F0B prefix.
	 */
	public static final int RES_7F0B0102 = 2131427586;

	public static final int RES_7F0B0106 = 2131427590;

	public static final int RES_7F0B0107 = 2131427591;

	public static final int RES_7F0B0108 = 2131427592;

	public static final int RES_7F0B0109 = 2131427593;

	public static final int RES_7F0B010B = 2131427595;

	public static final int RES_7F0B0112 = 2131427602;

	public static final int RES_7F0B0113 = 2131427603;

	public static final int RES_7F0B0123 = 2131427619;

	public static final int RES_7F0B0124 = 2131427620;

	public static final int RES_7F0B0125 = 2131427621;

	public static final int RES_7F0B0126 = 2131427622;

	public static final int RES_7F0B0127 = 2131427623;

	public static final int RES_7F0B0128 = 2131427624;

	public static final int RES_7F0B0129 = 2131427625;

	public static final int RES_7F0B012A = 2131427626;

	public static final int RES_7F0B0130 = 2131427632;

	public static final int RES_7F0B0131 = 2131427633;

	public static final int RES_7F0B0132 = 2131427634;

	public static final int RES_7F0B0133 = 2131427635;

	public static final int RES_7F0B0137 = 2131427639;

	public static final int RES_7F0B0138 = 2131427640;

	public static final int RES_7F0B013F = 2131427647;

	/**
	 * The largest step so far: from 0x013F (319) to 0x0180 (384), sixty-five indices apart,
	 * matching 2131427712 - 2131427647 = 65.
	 */
	public static final int RES_7F0B0180 = 2131427712;

	public static final int RES_7F0B0181 = 2131427713;

	public static final int RES_7F0B0185 = 2131427717;

	/**
	 * Here 0x01A2 is 418, so the value is 2131427328 + 418 = 2131427746.
	 */
	public static final int RES_7F0B01A2 = 2131427746;

	public static final int RES_7F0B01B0 = 2131427760;

	public static final int RES_7F0B01B4 = 2131427764;

	public static final int RES_7F0B01B5 = 2131427765;

	public static final int RES_7F0B01BA = 2131427770;

	public static final int RES_7F0B01BF = 2131427775;

	public static final int RES_7F0B01C7 = 2131427783;

	public static final int RES_7F0B01C9 = 2131427785;

	public static final int RES_7F0B01CC = 2131427788;

	public static final int RES_7F0B01CD = 2131427789;

	public static final int RES_7F0B01CE = 2131427790;

	public static final int RES_7F0B01D1 = 2131427793;

	public static final int RES_7F0B01D3 = 2131427795;

	public static final int RES_7F0B01D5 = 2131427797;

	public static final int RES_7F0B01D7 = 2131427799;

	public static final int RES_7F0B01D8 = 2131427800;

	public static final int RES_7F0B01D9 = 2131427801;

	public static final int RES_7F0B01DA = 2131427802;

	public static final int RES_7F0B01DD = 2131427805;

	public static final int RES_7F0B01DE = 2131427806;

	public static final int RES_7F0B01E1 = 2131427809;

	public static final int RES_7F0B01E5 = 2131427813;

	public static final int RES_7F0B01E8 = 2131427816;

	public static final int RES_7F0B01EF = 2131427823;

	public static final int RES_7F0B01F0 = 2131427824;

	public static final int RES_7F0B01F1 = 2131427825;

	public static final int RES_7F0B01FC = 2131427836;

	public static final int RES_7F0B01FD = 2131427837;

	public static final int RES_7F0B01FE = 2131427838;

	public static final int RES_7F0B0200 = 2131427840;

	public static final int RES_7F0B0204 = 2131427844;

	public static final int RES_7F0B0206 = 2131427846;

	public static final int RES_7F0B0207 = 2131427847;

	public static final int RES_7F0B0208 = 2131427848;

	public static final int RES_7F0B0209 = 2131427849;

	/**
	 * From here through RES_7F0B021B the indices run without a break, seventeen constants from
	 * 0x020B to 0x021B. This is one of the longer consecutive stretches, but code should still
	 * refer to each id by name, since the next constant after it resumes at 0x021D.
	 */
	public static final int RES_7F0B020B = 2131427851;

	public static final int RES_7F0B020C = 2131427852;

	public static final int RES_7F0B020D = 2131427853;

	public static final int RES_7F0B020E = 2131427854;

	public static final int RES_7F0B020F = 2131427855;

	public static final int RES_7F0B0210 = 2131427856;

	public static final int RES_7F0B0211 = 2131427857;

	public static final int RES_7F0B0212 = 2131427858;

	public static final int RES_7F0B0213 = 2131427859;

	public static final int RES_7F0B0214 = 2131427860;

	public static final int RES_7F0B0215 = 2131427861;

	public static final int RES_7F0B0216 = 2131427862;

	public static final int RES_7F0B0217 = 2131427863;

	public static final int RES_7F0B0218 = 2131427864;

	public static final int RES_7F0B0219 = 2131427865;

	public static final int RES_7F0B021A = 2131427866;

	public static final int RES_7F0B021B = 2131427867;

	public static final int RES_7F0B021D = 2131427869;

	public static final int RES_7F0B021E = 2131427870;

	public static final int RES_7F0B0225 = 2131427877;

	public static final int RES_7F0B0226 = 2131427878;

	/**
	 * 0x023F is 575, so the value is 2131427903. The preceding constant is 0x0226, so the index
	 * jumps by twenty-five here.
	 */
	public static final int RES_7F0B023F = 2131427903;

	public static final int RES_7F0B0244 = 2131427908;

	public static final int RES_7F0B024F = 2131427919;

	public static final int RES_7F0B026A = 2131427946;

	public static final int RES_7F0B027A = 2131427962;

	public static final int RES_7F0B027B = 2131427963;

	public static final int RES_7F0B0281 = 2131427969;

	public static final int RES_7F0B0282 = 2131427970;

	public static final int RES_7F0B0283 = 2131427971;

	public static final int RES_7F0B0284 = 2131427972;

	public static final int RES_7F0B0285 = 2131427973;

	public static final int RES_7F0B0286 = 2131427974;

	public static final int RES_7F0B0287 = 2131427975;

	public static final int RES_7F0B0288 = 2131427976;

	public static final int RES_7F0B0289 = 2131427977;

	/**
	 * 0x02AE is 686, giving 2131428014. Its predecessor is 0x0289 (649), a step of thirty-seven
	 * indices.
	 */
	public static final int RES_7F0B02AE = 2131428014;

	public static final int RES_7F0B02AF = 2131428015;

	public static final int RES_7F0B02B2 = 2131428018;

	public static final int RES_7F0B02B3 = 2131428019;

	public static final int RES_7F0B02B4 = 2131428020;

	public static final int RES_7F0B02B6 = 2131428022;

	public static final int RES_7F0B02BB = 2131428027;

	public static final int RES_7F0B02BC = 2131428028;

	public static final int RES_7F0B02C1 = 2131428033;

	public static final int RES_7F0B02CE = 2131428046;

	public static final int RES_7F0B02CF = 2131428047;

	public static final int RES_7F0B02D8 = 2131428056;

	public static final int RES_7F0B02D9 = 2131428057;

	public static final int RES_7F0B02DF = 2131428063;

	public static final int RES_7F0B02E2 = 2131428066;

	public static final int RES_7F0B02E7 = 2131428071;

	public static final int RES_7F0B02E8 = 2131428072;

	public static final int RES_7F0B02E9 = 2131428073;

	public static final int RES_7F0B02EC = 2131428076;

	public static final int RES_7F0B02ED = 2131428077;

	public static final int RES_7F0B02EE = 2131428078;

	public static final int RES_7F0B02F0 = 2131428080;

	public static final int RES_7F0B02F1 = 2131428081;

	public static final int RES_7F0B02F2 = 2131428082;

	/**
	 * Past 0x02FF the index enters 0x03xx range: 0x0305 is 773, so the value is 2131427328 + 773 =
	 * 2131428101.
	 */
	public static final int RES_7F0B0305 = 2131428101;

	public static final int RES_7F0B0307 = 2131428103;

	public static final int RES_7F0B0309 = 2131428105;

	public static final int RES_7F0B030A = 2131428106;

	public static final int RES_7F0B030B = 2131428107;

	public static final int RES_7F0B030E = 2131428110;

	public static final int RES_7F0B030F = 2131428111;

	public static final int RES_7F0B0310 = 2131428112;

	public static final int RES_7F0B0311 = 2131428113;

	public static final int RES_7F0B0312 = 2131428114;

	public static final int RES_7F0B0313 = 2131428115;

	public static final int RES_7F0B0315 = 2131428117;

	public static final int RES_7F0B0316 = 2131428118;

	public static final int RES_7F0B0317 = 2131428119;

	public static final int RES_7F0B0318 = 2131428120;

	public static final int RES_7F0B0319 = 2131428121;

	public static final int RES_7F0B0320 = 2131428128;

	public static final int RES_7F0B032D = 2131428141;

	public static final int RES_7F0B032E = 2131428142;

	public static final int RES_7F0B032F = 2131428143;

	public static final int RES_7F0B0334 = 2131428148;

	public static final int RES_7F0B0337 = 2131428151;

	public static final int RES_7F0B033E = 2131428158;

	public static final int RES_7F0B0340 = 2131428160;

	public static final int RES_7F0B0341 = 2131428161;

	public static final int RES_7F0B0344 = 2131428164;

	public static final int RES_7F0B0345 = 2131428165;

	public static final int RES_7F0B0346 = 2131428166;

	public static final int RES_7F0B0347 = 2131428167;

	public static final int RES_7F0B0348 = 2131428168;

	public static final int RES_7F0B0349 = 2131428169;

	public static final int RES_7F0B034A = 2131428170;

	public static final int RES_7F0B034B = 2131428171;

	public static final int RES_7F0B034C = 2131428172;

	public static final int RES_7F0B034D = 2131428173;

	public static final int RES_7F0B034E = 2131428174;

	public static final int RES_7F0B034F = 2131428175;

	public static final int RES_7F0B0350 = 2131428176;

	public static final int RES_7F0B0352 = 2131428178;

	public static final int RES_7F0B0356 = 2131428182;

	public static final int RES_7F0B0357 = 2131428183;

	public static final int RES_7F0B035B = 2131428187;

	public static final int RES_7F0B035D = 2131428189;

	public static final int RES_7F0B035E = 2131428190;

	/**
	 * From here to RES_7F0B0372 the sixteen indices 0x0363 through 0x0372 are consecutive. The
	 * following constant is 0x0374, so the run ends with a gap of one.
	 */
	public static final int RES_7F0B0363 = 2131428195;

	public static final int RES_7F0B0364 = 2131428196;

	public static final int RES_7F0B0365 = 2131428197;

	public static final int RES_7F0B0366 = 2131428198;

	public static final int RES_7F0B0367 = 2131428199;

	public static final int RES_7F0B0368 = 2131428200;

	public static final int RES_7F0B0369 = 2131428201;

	public static final int RES_7F0B036A = 2131428202;

	public static final int RES_7F0B036B = 2131428203;

	public static final int RES_7F0B036C = 2131428204;

	public static final int RES_7F0B036D = 2131428205;

	public static final int RES_7F0B036E = 2131428206;

	public static final int RES_7F0B036F = 2131428207;

	public static final int RES_7F0B0370 = 2131428208;

	public static final int RES_7F0B0371 = 2131428209;

	public static final int RES_7F0B0372 = 2131428210;

	public static final int RES_7F0B0374 = 2131428212;

	public static final int RES_7F0B0375 = 2131428213;

	public static final int RES_7F0B0376 = 2131428214;

	public static final int RES_7F0B0377 = 2131428215;

	public static final int RES_7F0B0378 = 2131428216;

	public static final int RES_7F0B0379 = 2131428217;

	public static final int RES_7F0B037A = 2131428218;

	public static final int RES_7F0B037B = 2131428219;

	public static final int RES_7F0B037C = 2131428220;

	public static final int RES_7F0B037D = 2131428221;

	public static final int RES_7F0B037E = 2131428222;

	public static final int RES_7F0B0380 = 2131428224;

	public static final int RES_7F0B0381 = 2131428225;

	public static final int RES_7F0B0384 = 2131428228;

	public static final int RES_7F0B0385 = 2131428229;

	public static final int RES_7F0B0386 = 2131428230;

	public static final int RES_7F0B038C = 2131428236;

	public static final int RES_7F0B0395 = 2131428245;

	public static final int RES_7F0B0397 = 2131428247;

	public static final int RES_7F0B0398 = 2131428248;

	public static final int RES_7F0B039B = 2131428251;

	public static final int RES_7F0B039C = 2131428252;

	public static final int RES_7F0B03A3 = 2131428259;

	public static final int RES_7F0B03A4 = 2131428260;

	public static final int RES_7F0B03A5 = 2131428261;

	public static final int RES_7F0B03AB = 2131428267;

	public static final int RES_7F0B03AC = 2131428268;

	public static final int RES_7F0B03AE = 2131428270;

	/**
	 * 0x03C1 is 961, so the value is 2131428289.
	 */
	public static final int RES_7F0B03C1 = 2131428289;

	public static final int RES_7F0B03CD = 2131428301;

	public static final int RES_7F0B03CE = 2131428302;

	public static final int RES_7F0B03D0 = 2131428304;

	public static final int RES_7F0B03DA = 2131428314;

	public static final int RES_7F0B03DB = 2131428315;

	public static final int RES_7F0B03DC = 2131428316;

	public static final int RES_7F0B03E3 = 2131428323;

	public static final int RES_7F0B03E4 = 2131428324;

	public static final int RES_7F0B03E5 = 2131428325;

	public static final int RES_7F0B03E6 = 2131428326;

	public static final int RES_7F0B03E7 = 2131428327;

	public static final int RES_7F0B03E8 = 2131428328;

	public static final int RES_7F0B03EC = 2131428332;

	public static final int RES_7F0B03ED = 2131428333;

	public static final int RES_7F0B03F1 = 2131428337;

	public static final int RES_7F0B03F4 = 2131428340;

	public static final int RES_7F0B03F8 = 2131428344;

	public static final int RES_7F0B03F9 = 2131428345;

	public static final int RES_7F0B03FA = 2131428346;

	public static final int RES_7F0B03FC = 2131428348;

	/**
	 * This is the largest id in the table: 0x03FD is 1021, giving 2131428349. That is below
	 * Integer.MAX_VALUE (2147483647) because the high byte 0x7F is under 0x80. Every id here is
	 * therefore a positive int, and comparing or sorting them as signed ints keeps the same order
	 * as their hex names.
	 */
	public static final int RES_7F0B03FD = 2131428349;
	
}
