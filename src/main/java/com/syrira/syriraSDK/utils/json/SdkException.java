/*
 * Checked exception that carries only a message string, for SDK errors.
 */
package com.syrira.syriraSDK.utils.json;

public final class SdkException extends Exception {

    public SdkException(String msg) {
        super(msg);
    }
}
