package com.dorvano.data;

/**
 * The customer's rating of a finished assistance; amount is the "value" the feedback carries.
 */
public enum FeedbackType {
    BAD(1),
    NEUTRAL(2),
    GOOD(3);

    public final int amount;

    FeedbackType(final int amount) {
        this.amount = amount;
    }
}
