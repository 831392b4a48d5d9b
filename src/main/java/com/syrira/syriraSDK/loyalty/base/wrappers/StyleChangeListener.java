package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Receives notice of a style property change.
 */
public interface StyleChangeListener {

    void onPropertyChanged(int type, String currentStyle, int tag, String value);

}
