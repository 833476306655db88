/*
 * Holds a second group of Android resource ids as compile-time int constants, each named after the
 * hex form of its value, in strictly ascending order. All share the prefix 0x7F0E rather than
 * 0x7F0B. That puts them under a different type byte from AppResourceIdsA's constants, so no id
 * here can equal one there.
 */
package app.resources2;

// Android resource ids, named after their values.
public abstract class AppResourceIdsB {
	/**
	 * Worked number: 0x7F0E0000 is 2130706432 + 917504 = 2131623936, and entry index 1 gives
	 * 2131623937.
	 */
	public static final int RES_7F0E0001 = 2131623937;

	public static final int RES_7F0E0002 = 2131623938;

	public static final int RES_7F0E0003 = 2131623939;

	public static final int RES_7F0E0004 = 2131623940;

	public static final int RES_7F0E0005 = 2131623941;

	public static final int RES_7F0E0006 = 2131623942;

	public static final int RES_7F0E0007 = 2131623943;

	public static final int RES_7F0E0008 = 2131623944;

	public static final int RES_7F0E0009 = 2131623945;

	public static final int RES_7F0E000A = 2131623946;

	public static final int RES_7F0E000B = 2131623947;

	public static final int RES_7F0E000C = 2131623948;

	public static final int RES_7F0E000D = 2131623949;

	public static final int RES_7F0E000E = 2131623950;

	public static final int RES_7F0E000F = 2131623951;

	public static final int RES_7F0E0010 = 2131623952;

	public static final int RES_7F0E0011 = 2131623953;

	public static final int RES_7F0E0012 = 2131623954;

	public static final int RES_7F0E0013 = 2131623955;

	public static final int RES_7F0E0014 = 2131623956;

	public static final int RES_7F0E0015 = 2131623957;

	public static final int RES_7F0E0016 = 2131623958;

	public static final int RES_7F0E0017 = 2131623959;

	public static final int RES_7F0E0018 = 2131623960;

	public static final int RES_7F0E0019 = 2131623961;

	public static final int RES_7F0E001A = 2131623962;

	public static final int RES_7F0E001B = 2131623963;

	public static final int RES_7F0E001C = 2131623964;

	/**
	 * Indices 0x0001 through 0x001C run consecutively above. Here the table jumps to 0x0022, so
	 * neighbours cannot be computed by adding one.
	 */
	public static final int RES_7F0E0022 = 2131623970;

	public static final int RES_7F0E002B = 2131623979;

	public static final int RES_7F0E0051 = 2131624017;

	public static final int RES_7F0E0052 = 2131624018;

	public static final int RES_7F0E0081 = 2131624065;

	public static final int RES_7F0E0082 = 2131624066;

	public static final int RES_7F0E0083 = 2131624067;

	public static final int RES_7F0E0084 = 2131624068;

	public static final int RES_7F0E00C6 = 2131624134;

	public static final int RES_7F0E00C7 = 2131624135;

	public static final int RES_7F0E00CE = 2131624142;

	public static final int RES_7F0E00CF = 2131624143;

	public static final int RES_7F0E00D3 = 2131624147;

	public static final int RES_7F0E00D4 = 2131624148;

	public static final int RES_7F0E00E7 = 2131624167;

	public static final int RES_7F0E00ED = 2131624173;

	public static final int RES_7F0E00FB = 2131624187;

	public static final int RES_7F0E00FC = 2131624188;

	public static final int RES_7F0E00FD = 2131624189;

	public static final int RES_7F0E0102 = 2131624194;

	/**
	 * The last id: 0x0105 is 261, so the value is 2131623936 + 261 = 2131624197.
	 */
	public static final int RES_7F0E0105 = 2131624197;
	
}
