package app.resources2;

// Android resource ids, named after their values.
public abstract class AppResourceIdsC {
	/**
	 * Type byte 0x13: 0x7F130000 + 1 = 2131951617.
	 */
	public static final int RES_7F130001 = 2131951617;

	public static final int RES_7F130002 = 2131951618;

	public static final int RES_7F130003 = 2131951619;
	
}
