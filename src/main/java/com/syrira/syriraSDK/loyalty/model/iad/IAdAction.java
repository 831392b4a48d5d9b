package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * What a button of an IAd layout does: the action handed to the host app when it is clicked.
 */
public class IAdAction implements Serializable {
    /**
     * The string handed to the host app when the button is clicked.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
