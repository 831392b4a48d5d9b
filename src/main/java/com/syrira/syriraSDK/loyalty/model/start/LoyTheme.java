package com.syrira.syriraSDK.loyalty.model.start;

/**
 * The loyalty theme from the start response: the look of every loyalty screen.
 */
public class LoyTheme {
    /**
     * Null until filled from outside, so getLoyalty may return null.
     */
    private Loyalty loyalty;

    public Loyalty getLoyalty() {
        return loyalty;
    }

    @Override
    public String toString() {
        return "LoyTheme{" +
                "loyalty=" + loyalty +
                '}';
    }
}
