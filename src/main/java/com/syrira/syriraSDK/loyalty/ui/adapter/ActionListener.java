package com.syrira.syriraSDK.loyalty.ui.adapter;

/**
 * Told that a list item's claim button was tapped, with what it claims.
 */
public interface ActionListener<T> {
    /**
     * T is chosen by the implementer as the item type of its list.
     */
    void onClaim(T data);
}
