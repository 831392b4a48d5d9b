package com.syrira.syriraSDK.config;

import android.location.Location;

import java.util.Locale;

/**
 * Who and where the device is, as the session knows it: filled by Syrira at start and by the
 * sdk/start reply (syriraId, installationId, canFlush).
 */
public final class DeviceIdentity {
    public String deviceId;
    public String syriraId;
    public String installationId;
    public String username;
    public String sessionId;
    public Locale locale;
    public String language;
    public String country;
    public String carrier;
    public String timeZone;
    public Location location;
    /**
     * -1 while unknown; MessageBuilder leaves it out of the start message then.
     */
    public long billingLocalePrice = -1;
    /**
     * Set once the start handshake has succeeded; stored events are sent only then.
     */
    public boolean canFlush;
}
