package factories;

import drawing.Label;

/**
 * Makes the labels of numbered images.
 */
public final class LabelFactory {

    private LabelFactory() {
    }

    public static Label create(int color, String text) {
        return new Label(text, color);
    }
}
