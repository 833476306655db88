/*
 * Stand-in for the Iristick SDK service binding; the app only passes it on.
 */
package com.iristick.smartglass.core;

public class IristickBinding {
}
