package com.syvonia.jfkit.data;

/**
 * How a text is read, which sets how long reading it takes.
 */
public enum ReadingMode {
    /**
     * Read aloud, about 150 words a minute.
     */
    LOUD(400L);

    final long millisPerWord;

    ReadingMode(long millisPerWord) {
        this.millisPerWord = millisPerWord;
    }
}
