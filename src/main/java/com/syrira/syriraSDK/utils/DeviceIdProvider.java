/*
 * Produces a device identifier on a background thread and hands it to DeviceIdCallback.
 * requestDeviceId starts a new thread that reads the advertising ID from Google Play services.
 * When ad tracking is not limited, that ID is hashed into a name-based UUID. Otherwise, or when
 * Play services fails, a random UUID prefixed with "WAP_" is used. The callback runs on that
 * background thread.
 */
package com.syrira.syriraSDK.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Provides a device ID derived from the advertising ID, or a random one.
 */
public final class DeviceIdProvider {

    public interface DeviceIdCallback {
        void onDeviceId(String id);
    }

    private final DeviceIdCallback callback;

    public DeviceIdProvider(DeviceIdCallback cb) {
        this.callback = cb;
    }

    public final void requestDeviceId(final Context context) {
        Thread thread = new Thread(() -> fetchAdvertisingId(context));
        thread.start();
    }

    /**
     * A given advertising ID always maps to the same UUID, because the ID plus a fixed suffix is
     * hashed by UuidGenerator. A null or empty ID yields a new random value on every call.
     */
    private static String computeDeviceId(String adId) throws UnsupportedEncodingException {
        if (adId == null || adId.equals(""))
            return "WAP_" + UUID.randomUUID().toString();


        String key = adId + "VendorDeviceId";

        return UuidGenerator.nameUuid(key.getBytes("utf8")).toString();
    }

    private void fetchAdvertisingId(Context context) {

        String deviceId = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (!adInfo.isLimitAdTrackingEnabled()) {
                deviceId = computeDeviceId(adInfo.getId());
            } else {
                deviceId = computeDeviceId(null);
            }

        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ioException) {
            ioException.printStackTrace();
            try {
                deviceId = computeDeviceId(null);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }
        }


        // deviceId is null only if the fallback itself threw. An exception type not listed above
        // leaves the thread before the callback runs.
        callback.onDeviceId(deviceId);
    }

}
