/*
 * Mutable visible and enabled flags, both false until set.
 */
package com.dorvano.client.application;

public final class SkinFlags
{
    public boolean visible;
    public boolean enabled;
}
