/*
 * Single-method callback invoked once some operation has finished.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

public interface CompletionListener {
    void onComplete();
}
