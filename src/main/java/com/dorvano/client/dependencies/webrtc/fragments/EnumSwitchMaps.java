/*
 * Builds three lookup tables that turn an enum constant into a small 1-based case number: one for
 * speech states, one for share modes and one for shape icons. Each table is indexed by ordinal()
 * and sized by values().length, so every constant of the loaded enum has a slot, and constants not
 * listed keep the default 0. The tables are filled once, when the class is first initialized, and
 * are package-private statics read by other code in the package. Example:
 * ShapeIcon.PENCIL.ordinal() indexes the icon table and yields 26, while a SpeechState other than
 * the two listed yields 0.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechState;

import shapes.ShapeIcon;

// Maps enum ordinals to switch case indexes.
public abstract class EnumSwitchMaps
{
    /**
     * This array is created in its declaration, so it exists before the static block writes into
     * it. The other two arrays are assigned inside the block just before their first write, and
     * the block must keep that order.
     */
    static final int[] $SwitchMap$com$acty$assistance$speech$SpeechStatus = new int[SpeechState.values().length];
    static final int[] $SwitchMap$com$acty$assistance$ShareMode;
    static final int[] $SwitchMap$shapes$ShapeIcon;

    // Static initialization
    static
    {
        // Each write sits in its own try so that a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only that slot at 0. The class still initializes and the
        // remaining entries are still written.
        try {
            $SwitchMap$com$acty$assistance$speech$SpeechStatus[SpeechState.RECORDING_AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$com$acty$assistance$speech$SpeechStatus[SpeechState.CONVERTING_TO_TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {}
        // Share-mode numbers run 1 to 3 in the order AUGMENTED_REALITY, FREEZE, PHOTO_SHARING, and
        // a switch over these numbers must use the same mapping.
        $SwitchMap$com$acty$assistance$ShareMode = new int[ShareMode.values().length];
        try {
            $SwitchMap$com$acty$assistance$ShareMode[ShareMode.AUGMENTED_REALITY.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$com$acty$assistance$ShareMode[ShareMode.FREEZE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$com$acty$assistance$ShareMode[ShareMode.PHOTO_SHARING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {}
        // Icon numbers 1 to 29 follow the order of the writes below, whatever the enum's own
        // order. For example, ALARM_RECT_HARMFUL gets 17 because it is written right after
        // SHAPES_X (16). A new icon needs a write here with the next unused number.
        $SwitchMap$shapes$ShapeIcon = new int[ShapeIcon.values().length];
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_CIRCLE_BOOTS.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_CIRCLE_EAR_PROTECTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_CIRCLE_EYE_PROTECTION.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_CIRCLE_GLOVES.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_CIRCLES.ordinal()] = 5;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_RECTS.ordinal()] = 6;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLES.ordinal()] = 7;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ARROW_SPINNING_CLOCKWISE.ordinal()] = 8;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ARROW_SPINNING_COUNTERCLOCKWISE.ordinal()] = 9;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ARROW_STRAIGHT.ordinal()] = 10;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_OVAL.ordinal()] = 11;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_QUESTION_MARK.ordinal()] = 12;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_DIGIT_MARK.ordinal()] = 13;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_RECT.ordinal()] = 14;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_V.ordinal()] = 15;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.SHAPES_X.ordinal()] = 16;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_RECT_HARMFUL.ordinal()] = 17;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_RECT_TOXIC.ordinal()] = 18;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_DANGER_1.ordinal()] = 19;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_DANGER_2.ordinal()] = 20;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_FALLING.ordinal()] = 21;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_FLAMMABLE.ordinal()] = 22;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_HIGH_VOLTAGE.ordinal()] = 23;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_HOT_SURFACE.ordinal()] = 24;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.ALARM_TRIANGLE_TRIPPING.ordinal()] = 25;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.PENCIL.ordinal()] = 26;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.TEXT.ordinal()] = 27;
        } catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.BLINK.ordinal()] = 28;
        } catch (NoSuchFieldError ignore) {}
        try {
            // META_ZOOM takes the highest number, 29. Any ShapeIcon added to the enum without a
            // write here maps to 0.
            $SwitchMap$shapes$ShapeIcon[ShapeIcon.META_ZOOM.ordinal()] = 29;
        } catch (NoSuchFieldError ignore) {}
    }
    // End static initialization

}
