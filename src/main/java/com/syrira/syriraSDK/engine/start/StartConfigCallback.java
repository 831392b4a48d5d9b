package com.syrira.syriraSDK.engine.start;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.LoyaltyListener;
import com.syrira.syriraSDK.api.NotificationListener;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.api.StringResponseListener;
import com.syrira.syriraSDK.config.AdRecord;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.core.config.db.DatabaseLayer;
import com.syrira.syriraSDK.engine.flush.FlushLayer;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.pricing.request.PricingRequest;
import com.syrira.syriraSDK.pricing.request.PricingResponseHandler;
import com.syrira.syriraSDK.sound.loader.SoundLoader;
import com.syrira.syriraSDK.sound.loader.SoundRequest;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The sdk/start handshake. Its reply names the user (syriraId, installationId) and sets what the
 * backend decides for this user: the lock, the excluded events, the control groups, sound and
 * the sounds, loyalty, the string table, notifications and whether dynamic pricing is fetched.
 * Once it has succeeded, stored events may be sent. A reply with status 555 (config expired)
 * starts it again.
 */
public final class StartConfigCallback {
    private final PreferencesStore sessionHandler;
    private final DeviceIdentity userData;
    private final SyriraApi networkManager;

    public StartListener startListener;
    public NotificationListener notificationListener;
    public LoyaltyListener loyaltyListener;
    public HashMap<String, String> kvp;
    public boolean userNameChanged;

    public StartConfigCallback(DatabaseLayer databaseLayer, PreferencesStore sessionHandler,
                               PreferencesStore spStateHandler, FlushLayer flushLayer,
                               DeviceIdentity userData, AdRecord applicationData, SyriraApi networkManager) {
        // The store, the pricing store, the flush layer and the app record are what Syrira hands
        // over; the handshake itself needs the session store, the identity and the API.
        this.sessionHandler = sessionHandler;
        this.userData = userData;
        this.networkManager = networkManager;
    }

    public void start() {
        // Read before the message is built, so the start message carries the id stored by the
        // previous successful start.
        userData.syriraId = sessionHandler.getString("syrira_id");
        JSONObject message = MessageBuilder.buildStartSessionMessage(userData,
                sessionHandler.getLongOr("last_string_table", 0L), kvp);
        try {
            // If the built message has no payload object, the flag is not sent, but the start
            // still goes ahead.
            message.getJSONObject("payload").put("userNameChanged", userNameChanged);
        } catch (JSONException e) {
            Logger2.error("start message: " + e.getMessage());
        }
        MessageBuilder.appendHeader(Syrira.getInstance().getMessageHeader(), message);
        networkManager.startSdk(message, new StringResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    apply(new JSONObject(response));
                } catch (JSONException e) {
                    fail("Start reply is unreadable: " + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
    }

    /**
     * The backend answered 555: the config this session runs on has expired, so the handshake runs
     * again and nothing is sent until it has succeeded.
     */
    public void onConfigExpired() {
        // Cleared before the handshake reruns, so nothing is sent until apply sets it again. A
        // failed start leaves it false.
        userData.canFlush = false;
        start();
    }

    /**
     * Does not touch canFlush; it keeps whatever value it had before.
     */
    private void fail(String message) {
        Logger2.error("Start failed: " + message);
        if (startListener != null) {
            startListener.onStartFailed(message);
        }
    }

    /**
     * A JSONException part way through leaves whatever was already applied in place, reports the
     * start as failed, and leaves canFlush unchanged.
     */
    private void apply(JSONObject reply) throws JSONException {
        Syrira syrira = Syrira.getInstance();
        // Read first, so a reply without syriraId changes nothing at all.
        userData.syriraId = reply.getString("syriraId");
        // Null when the reply has no installationId.
        userData.installationId = reply.optString("installationId", null);
        sessionHandler.putString("syrira_id", userData.syriraId);
        // Cleared only after a successful reply, so a name change is sent until one start
        // succeeds.
        userNameChanged = false;

        // optBoolean gives false for an absent key, so a reply without these keys unlocks the SDK,
        // clears both control groups and turns sound off.
        syrira.lockSDK = reply.optBoolean("lock");
        ArrayList<String> excluded = new ArrayList<>();
        JSONArray excludeEvents = reply.optJSONArray("excludeEvents");
        for (int i = 0; excludeEvents != null && i < excludeEvents.length(); i++) {
            excluded.add(excludeEvents.getString(i));
        }
        // The whole list is replaced on every start; a reply without excludeEvents excludes
        // nothing.
        syrira.setExcludeEvents(excluded);
        sessionHandler.putBoolean("control_group", reply.optBoolean("controlGroup"));
        sessionHandler.putBoolean("pricing_control_group", reply.optBoolean("pricingControlGroup"));
        syrira.backEndSound = reply.optBoolean("sound");

        LoyaltyManager loyaltyManager = LoyaltyManager.getInstance();
        JSONObject stringTable = reply.optJSONObject("stringTable");
        if (stringTable != null) {
            // A string table without strings or timestamp throws. The strings are saved before the
            // timestamp, so the timestamp only moves once the strings are stored.
            loyaltyManager.serverStrings = stringTable.getJSONObject("strings");
            sessionHandler.putString("local_strings_map", loyaltyManager.serverStrings.toString());
            sessionHandler.putLong("last_string_table", stringTable.getLong("timestamp"));
        }
        // Absent means off.
        loyaltyManager.enabled = reply.optBoolean("loyaltyEnabled");
        if (reply.has("loyalty")) {
            try {
                // The theme is mapped from the whole reply, not from its loyalty object. If
                // mapping fails, the previous theme is kept.
                loyaltyManager.config = JsonMapper.fromJson(LoyTheme.class, reply);
            } catch (SdkException e) {
                Logger2.error("Loyalty theme: " + e.getMessage());
            }
        }
        if (loyaltyListener != null) {
            loyaltyListener.onLoyaltyStatusChanged(loyaltyManager.enabled);
        }
        JSONObject sounds = reply.optJSONObject("sounds");
        if (sounds != null) {
            // Sound by event key: a CDN path, "R.raw.<name>" or "NONE". SoundPlayer plays a CDN
            // sound from the disk cache, so those are fetched now.
            loyaltyManager.sounds = new HashMap<>();
            List<String> downloads = new ArrayList<>();
            for (Iterator<String> keys = sounds.keys(); keys.hasNext(); ) {
                String key = keys.next();
                loyaltyManager.sounds.put(key, sounds.getString(key));
                if (!sounds.getString(key).equals("NONE") && !sounds.getString(key).startsWith("R.raw.")) {
                    downloads.add(sounds.getString(key));
                }
            }
            SoundLoader loader = syrira.getDataLoader().loader;
            loader.executor.execute(loader.new SoundLoadTask<>(new SoundRequest<>(downloads), null));
        }
        JSONObject notifications = reply.optJSONObject("notifications");
        if (notifications != null) {
            loyaltyManager.applyNotifications(notifications);
            if (notificationListener != null) {
                notificationListener.onNotificationsChanged(loyaltyManager.notifications.getTotal());
            }
        }
        // Users in the pricing control group keep the original SKUs.
        if (reply.optBoolean("dynamicPricing") && !reply.optBoolean("pricingControlGroup")) {
            networkManager.fetchDynamicPricing(userData.timeZone,
                    new PricingResponseHandler(new PricingRequest(networkManager), null));
        }

        // Set only after the whole reply has been applied; a throw above leaves it as it was.
        userData.canFlush = true;
        if (startListener != null) {
            startListener.onStartSuccess();
        }
        syrira.dumpEvents();
    }
}
