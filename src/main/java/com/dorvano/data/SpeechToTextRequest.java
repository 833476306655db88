/*
 * Plain data holder for a speech-to-text request that groups the audio content and the recognition
 * settings into nested Audio and Config objects. Fields are public and mutable, and nothing is
 * validated.
 */
package com.dorvano.data;

public class SpeechToTextRequest {

    public Audio    audio;
    public Config   config;

    public SpeechToTextRequest(Audio audio, Config config) {
        this.audio  = audio;
        this.config = config;
    }

    public static class Audio {

        /**
         * Audio payload kept as a string; no encoding is applied here.
         */
        public String   content;

        public Audio(String content) {
            this.content    = content;
        }
    }

    public static class Config {

        public String   encoding;
        /**
         * Stored exactly as given; no range is checked.
         */
        public int      sampleRateHertz;
        public String   languageCode;
        public String   clientLocale;

        public Config(String encoding, int sampleRateHertz, String languageCode, String clientLocale) {
            this.encoding           = encoding;
            this.sampleRateHertz    = sampleRateHertz;
            this.languageCode       = languageCode;
            this.clientLocale       = clientLocale;
        }
    }
}
