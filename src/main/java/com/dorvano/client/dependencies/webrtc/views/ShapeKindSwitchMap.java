package com.dorvano.client.dependencies.webrtc.views;

import drawings.ShapeKind;

/**
 * Lookup table that turns a ShapeKind into a dense switch case number, so a switch stays correct
 * even if the enum's ordinals change.
 */
public abstract class ShapeKindSwitchMap {

    // Maps each ShapeKind ordinal to its switch case index.
    static final int[] $SwitchMap$drawings$ShapeKind = new int[ShapeKind.values().length];

    static {
        // Each entry is set in its own try so that a constant missing from the ShapeKind loaded at
        // run time skips only that entry. Without this, NoSuchFieldError would fail the whole
        // class initialisation.
        try {
            // Case numbers run 1 to 25 in this listing order. 0 is reserved for unmapped kinds.
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_CIRCLE_BOOTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_CIRCLE_EAR_PROTECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_CIRCLE_EYE_PROTECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_CIRCLE_GLOVES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_RECT_HARMFUL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_RECT_TOXIC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_DANGER_1.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_DANGER_2.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_FALLING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_FLAMMABLE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_HIGH_VOLTAGE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_HOT_SURFACE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ALARM_TRIANGLE_TRIPPING.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ARROW_SPINNING_CLOCKWISE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ARROW_SPINNING_COUNTERCLOCKWISE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.ARROW_STRAIGHT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.PENCIL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_DIGIT_MARK.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_QUESTION_MARK.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_V.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_X.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_OVAL.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.SHAPES_RECT.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.BLINK.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$drawings$ShapeKind[ShapeKind.TEXT.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
    }
}
