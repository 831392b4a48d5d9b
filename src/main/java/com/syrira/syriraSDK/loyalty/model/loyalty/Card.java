/*
 * Holds the home card's ordered section list behind one getter; a missing list stays null.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * The home card: its sections in order.
 */
public class Card {
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    @Override
    public String toString() {
        return "Card{" +
                "sections=" + sections +
                '}';
    }
}
