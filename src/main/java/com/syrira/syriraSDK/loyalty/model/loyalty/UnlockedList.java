/*
 * Holds a Claimed and a Locked object side by side; both start null and change only through the
 * setters, which store the references as given.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.io.Serializable;

public class UnlockedList implements Serializable {
    private Claimed claimed;
    private Locked locked;
    
    public Claimed getClaimed() {
        return claimed;
    }

    public Locked getLocked() {
        return locked;
    }

    public void setClaimed(Claimed claimed) {
        this.claimed = claimed;
    }

    public void setLocked(Locked locked) {
        this.locked = locked;
    }
    
}
