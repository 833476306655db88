/*
 * Holds one static array, attributeIds, of twelve fixed integer identifiers.
 */
package app.theme;

public abstract class StyleableAttrs {

	public static final int[] attributeIds = new int[] {
		16842948,
		16842987,
		16842993,
		2130969153,
		2130969154,
		2130969155,
		2130969156,
		2130969157,
		2130969363,
		2130969760,
		2130969881,
		2130969892,
	};
}
