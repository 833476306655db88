/*
 * Stand-in for the Evvivo SDK render settings.
 */
package com.evvivo.common.rendering;

public class RenderSettings {
    public enum RenderingAPI { OPENGL_ES_2, OPENGL_ES_3 }
}
