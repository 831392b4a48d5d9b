package com.mopub.network;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.volley.Network;
import com.mopub.volley.NetworkResponse;
import com.mopub.volley.Request;
import com.mopub.volley.toolbox.NoCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Plays MoPub's ad server, which no longer runs: an ad request for a known ad unit is answered with
 * that unit's custom event class and its server extras; other requests get an empty answer.
 */
public final class FakeMoPubServer implements Network {

    private final Map<String, String> customEventByAdUnit;
    private final JSONObject serverExtras;

    private FakeMoPubServer(Map<String, String> customEventByAdUnit, JSONObject serverExtras) {
        this.customEventByAdUnit = customEventByAdUnit;
        this.serverExtras = serverExtras;
    }

    /**
     * Also forgets the MoPub SDK's own initialisation and its rewarded ad manager (which keeps each ad
     * unit's pending or loaded ad, and the first test's activity), so each test starts them anew.
     */
    public static void install(Map<String, String> customEventByAdUnit, JSONObject serverExtras) {
        // A queue left over from an earlier install is stopped first, so its dispatch threads no
        // longer answer requests after the new queue is installed.
        if (Networking.getRequestQueue() != null) {
            Networking.getRequestQueue().stop();
        }
        // NoCache means every request reaches this fake network, even a repeat of an earlier one.
        MoPubRequestQueue queue = new MoPubRequestQueue(new NoCache(), new FakeMoPubServer(customEventByAdUnit, serverExtras));
        queue.start();
        try {
            // Both resets go through reflection because the method and the field are private. Any
            // failure here aborts the install as an unchecked exception.
            Method resetMoPub = MoPub.class.getDeclaredMethod("resetMoPub");
            resetMoPub.setAccessible(true);
            resetMoPub.invoke(null);
            Field rewardedManager = MoPubRewardedVideoManager.class.getDeclaredField("sInstance");
            rewardedManager.setAccessible(true);
            rewardedManager.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Networking.setRequestQueueForTesting(queue);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) {
        try {
            // A request without a body is matched on its URL alone.
            String body = request.getBody() != null ? new String(request.getBody(), "UTF-8") : "";
            String answer = "{}";
            for (Map.Entry<String, String> unit : customEventByAdUnit.entrySet()) {
                // Only ad requests get an answer. The ad unit may appear in the body or in the
                // URL. If several units match, the last one in the map's iteration order wins.
                if (request.getUrl().contains("/m/ad") && (body + request.getUrl()).contains(unit.getKey())) {
                    JSONObject metadata = new JSONObject()
                            .put("x-adtype", "custom")
                            .put("x-custom-event-class-name", unit.getValue())
                            .put("x-custom-event-class-data", serverExtras.toString())
                            .put("impdata", new JSONObject().put("adunit_id", unit.getKey()).put("network_name", "ogury"));
                    answer = new JSONObject().put("x-request-id", UUID.randomUUID().toString()).put("ad-responses", new JSONArray()
                            .put(new JSONObject().put("content", "").put("metadata", metadata))).toString();
                }
            }
            // The status is 200 even when no unit matched. The body is then the empty object "{}",
            // which reads as no ad.
            return new NetworkResponse(200, answer.getBytes("UTF-8"), Collections.<String, String>emptyMap(), false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
