/*
 * Plain holder of a text, x/y/z coordinates and two flags.
 */
package com.dorvano.assistance;

public final class AssistanceInfo {

	public String text;
	public int x;
	public int y;
	public int z;
	public boolean enabled;
	public boolean active;
}
