package com.syrira.syriraSDK.loyalty.ui.adapter;

/**
 * Told which item of a list was tapped, with its data.
 */
public interface ItemClickListener<T> {
    /**
     * position is the adapter position; raw implementers receive data as Object.
     */
    void onClick(int position, T data);
}
