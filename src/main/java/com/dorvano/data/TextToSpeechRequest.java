/*
 * Plain data holder for a text-to-speech request, with the text to speak, the voice language
 * settings and the requested audio encoding each in its own nested object. Fields are public and
 * mutable, and the constructors store their arguments as given, including null.
 */
package com.dorvano.data;

public class TextToSpeechRequest {

    public Input        input;
    public Voice        voice;
    public AudioConfig  audioConfig;

    public TextToSpeechRequest(Input input, Voice voice, AudioConfig audioConfig) {
        this.input          = input;
        this.voice          = voice;
        this.audioConfig    = audioConfig;
    }

    public static class Input {

        public String   text;

        public Input(String text) {
            this.text   = text;
        }
    }

    public static class Voice {

        /**
         * Language and client locale are separate values, and neither is derived from the other
         * here.
         */
        public String   languageCode;
        public String   clientLocale;

        public Voice(String languageCode, String clientLocale) {
            this.languageCode   = languageCode;
            this.clientLocale   = clientLocale;
        }
    }

    public static class AudioConfig {

        public String   audioEncoding;

        public AudioConfig(String audioEncoding) {
            this.audioEncoding  = audioEncoding;
        }
    }
}
