/*
 * Groups an unlocked section's title text with an UnlockedList, which in turn holds the claimed
 * and locked parts, so reaching either part goes through getList() first.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

import java.io.Serializable;

public class Unlocked implements Serializable {
    private UnlockedList list;
    private WPText title;

    public UnlockedList getList() {
        return list;
    }

    public WPText getTitle() {
        return title;
    }

    public void setList(UnlockedList list) {
        this.list = list;
    }

    public void setTitle(WPText title) {
        this.title = title;
    }
}
