/*
 * Callback pair notified when something opens and when it closes.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

public interface OpenCloseListener {
    void onOpen();
    void onClose();
}
