package com.syrira.syriraSDK.loyalty.model.redeem;

/**
 * A started redemption: its id (the token to complete it with), its status ("complete" when
 * nothing is left to do) and the points it costs.
 */
public class Redemption {
    /**
     * Keep this id; it is the token the redemption is completed with.
     */
    private String id;
    /**
     * Any value other than "complete" means something is still left to do.
     */
    private String status;
    private long points;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public long getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Redemption{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", points=" + points +
                '}';
    }
}
