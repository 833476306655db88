/*
 * Holds the label, two translation languages, tag and click action for one button as an immutable
 * value, read through static getters that take the instance. equals, hashCode and toString all use
 * the same five fields, so instances built from equal values compare equal and hash alike.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.data.TranslationLanguage;

import java.util.Objects;

public final class ButtonAction {
    private final Runnable action;
    private final String label;
    private final TranslationLanguage primary;
    private final TranslationLanguage secondary;
    private final String tag;

    public ButtonAction(String label, TranslationLanguage primary, TranslationLanguage secondary, String tag, Runnable action) {
        this.label = label;
        this.primary = primary;
        this.secondary = secondary;
        this.tag = tag;
        this.action = action;
    }

    /**
     * Each static getter reads the field of the given instance directly, so a null argument throws
     * NullPointerException.
     */
    public static String getTag(ButtonAction buttonAction) {
        return buttonAction.tag;
    }

    public static Runnable getAction(ButtonAction buttonAction) {
        return buttonAction.action;
    }

    public static TranslationLanguage getSecondary(ButtonAction buttonAction) {
        return buttonAction.secondary;
    }

    public static String getLabel(ButtonAction buttonAction) {
        return buttonAction.label;
    }

    public static TranslationLanguage getPrimary(ButtonAction buttonAction) {
        return buttonAction.primary;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ButtonAction) {
            ButtonAction buttonAction = (ButtonAction) o;
            // Objects.equals makes a null field match only null. The action matches only when its
            // own equals agrees, which for Runnables without an override means the same object.
            if (Objects.equals(this.label, buttonAction.label) && Objects.equals(this.primary, buttonAction.primary) && Objects.equals(this.secondary, buttonAction.secondary) && Objects.equals(this.tag, buttonAction.tag) && Objects.equals(this.action, buttonAction.action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.label;
        TranslationLanguage translationLanguage = this.primary;
        TranslationLanguage translationLanguage2 = this.secondary;
        String str2 = this.tag;
        Runnable runnable = this.action;
        // Folds the fields with a multiplier of 31 in the order label, primary, secondary, tag,
        // action, and Objects.hashCode gives 0 for null. With all five fields null the result is
        // 0; with only the label set to hash h it is h*31^4.
        return (((((((Objects.hashCode(str) * 31) + Objects.hashCode(translationLanguage)) * 31) + Objects.hashCode(translationLanguage2)) * 31) + Objects.hashCode(str2)) * 31) + Objects.hashCode(runnable);
    }

    @Override
    public final String toString() {
        String str = this.label;
        TranslationLanguage translationLanguage = this.primary;
        TranslationLanguage translationLanguage2 = this.secondary;
        String str2 = this.tag;
        Runnable runnable = this.action;
        StringBuilder append = new StringBuilder().append(ButtonAction.class.getSimpleName()).append("[");
        // The split yields five keys, a to e, matched by index to the values array in field order,
        // giving output such as ButtonAction[a=Play, b=..., c=..., d=..., e=...].
        for (int i = 0; i < "a;b;c;d;e".split(";").length; i++) {
            append.append("a;b;c;d;e".split(";")[i]).append("=").append(Objects.toString(new Object[]{str, translationLanguage, translationLanguage2, str2, runnable}[i]));
            if (i != "a;b;c;d;e".split(";").length - 1) {
                append.append(", ");
            }
        }
        return append.append("]").toString();
    }
}
