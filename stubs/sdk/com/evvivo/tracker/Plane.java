/*
 * Stand-in for the Evvivo SDK value of the same name; the app only passes it on.
 */
package com.evvivo.tracker;

public class Plane {
}
