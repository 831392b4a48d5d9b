/*
 * Keeps one lazily created shared instance that fetches the Google advertising ID through
 * AdvertisingIdClient and caches it, along with the limit-ad-tracking flag and the text of the
 * last failure. initialize stores the Context and fetches at once. getGaid returns the cached ID
 * after a successful fetch and otherwise fetches again with the stored Context, so initialize or
 * setContext must run first. Each fetch blocks the calling thread while it talks to Google Play
 * services.
 */
package com.mivetro.profiling.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertiseId {
    private static AdvertiseId instance;
    private Context context;

    /**
     * Set only after a fetch returns without throwing. Once it is true, getGaid stops fetching
     * again, even when the ID was withheld.
     */
    private boolean receiveGAID;
    private boolean isLAT;
    private String gaid;
    private String error;

    public static void initialize(Context context) {
        getInstance().context = context;
        getInstance().requestGAID(context);
    }

    public static String getGaid() {
        // Returns null after a failed fetch. It also returns null when limit ad tracking was on
        // and no ID had been stored before.
        return getInstance().receiveGAID ? getInstance().gaid : getInstance().requestGAID(getInstance().context);
    }

    public static String getError() {
        return getInstance().error;
    }

    public static boolean isLimitAdTracking() {
        return getInstance().isLAT;
    }

    private static AdvertiseId getInstance() {
        if (instance == null) {
            instance = new AdvertiseId();
        }
        return instance;
    }

    public static void setContext(Context context) {
        getInstance().context = context;
    }

    private String requestGAID(final Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = adInfo.isLimitAdTrackingEnabled();
            // With limit ad tracking enabled the ID is not stored, so gaid keeps its earlier
            // value, which is null unless an earlier fetch stored one.
            if (!isLAT)
                gaid = adInfo.getId();

            receiveGAID = true;

            return gaid;
        } catch (IOException e) {
            // Connection to Google Play services failed.
            error = "signaling connection to Google Play Services failed = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (IllegalStateException e) {
            // Called on the main thread.
            error = "indicating this method was called on the main thread = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play Services is not available entirely.
            error = "indicating that Google Play is not installed on this device = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesRepairableException e) {
            // Recoverable error connecting to Google Play Services.
            error = "indicating that there was a recoverable error connecting to Google Play Services = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (Exception e) {
            // some other errors may happen
            error = "AdvertiseId = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        }
        // Reached only after a caught exception. receiveGAID stays false, so the next getGaid call
        // tries again.
        return null;
    }
}
