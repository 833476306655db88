package com.dorvano.client.layout;

/**
 * TouchImageState enum is set to indicate the various current states of ImageView
 */
public enum TouchImageState
{
	/**
	 * Nothing is happening
	 */
	NONE,

	/**
	 * One finger is touching the screen
	 */
	DRAG,

	/**
	 * Two fingers are touching the screen
	 */
	ZOOM,

	/**
	 * Image is in motion
	 */
	FLING,

	/**
	 * Image is animating to a zoom level
	 */
	ANIMATE_ZOOM,
}
