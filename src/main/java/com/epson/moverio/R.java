package com.epson.moverio;

/** Resource IDs. */
public final class R {
    private R() {}

    /** String resource IDs. */
    public static final class string {
        public static final int caution_audio_gain_control;
        public static final int perm_description_audio_gain_control = 2132017883;
        public static final int perm_label_audio_gain_control = 2132017884;

        static {
            caution_audio_gain_control = 2132017306;
        }

        private string() {}
    }
}
