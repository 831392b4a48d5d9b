package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * Groups the Claimed and Locked models; either may be null until its setter is called.
 */
public class UnlockedList {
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
