/*
 * Groups the Button looks for a button's two states; there are only getters, so either one stays
 * null until filled from outside.
 */
package com.syrira.syriraSDK.loyalty.model.start;

/**
 * Looks of the enabled and the disabled claim/redeem button.
 */
public class Buttons {
    private Button enabledButton;
    private Button disabledButton;

    public Button getEnabledButton() {
        return enabledButton;
    }

    public Button getDisabledButton() {
        return disabledButton;
    }

    @Override
    public String toString() {
        return "Buttons{" +
                "enabledButton=" + enabledButton +
                ", disabledButton=" + disabledButton +
                '}';
    }
}
