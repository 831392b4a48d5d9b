/*
 * Plain holder for one observed item's id, status, remaining time, position and type, all public
 * and mutable with no checks.
 */
package com.syrira.syriraSDK.loyalty.model;

public class WpObserverObject {
    public String id;
    public String status;
    public long timeLeft;
    public int position;
    public String type;

    /**
     * Copies the five arguments exactly as given; nothing is validated or defaulted.
     */
    public WpObserverObject(String id, String status, long timeLeft, int position, String type) {
        this.id = id;
        this.status = status;
        this.timeLeft = timeLeft;
        this.position = position;
        this.type = type;
    }
}
