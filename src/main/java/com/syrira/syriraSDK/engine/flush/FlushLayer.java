/*
 * flush only queues sendBatch on the executor. sendBatch takes a semaphore permit, loads up to a
 * batch of stored events and keeps that permit until the reply or error arrives, so a later
 * sendBatch waits on the executor thread while no permit is free. On success the sent rows are
 * deleted, the permit is released, the reply is dispatched and another flush is queued to pick up
 * events stored meanwhile. dispatch routes each query answer to the listeners registered under its
 * clientId, else to the listener for its type. It then applies the pushed state to LoyaltyManager
 * and the listeners.
 */
package com.syrira.syriraSDK.engine.flush;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.api.LoyaltyListener;
import com.syrira.syriraSDK.api.NotificationBalanceListener;
import com.syrira.syriraSDK.api.NotificationListener;
import com.syrira.syriraSDK.api.RewardUnlockListener;
import com.syrira.syriraSDK.api.StringListener;
import com.syrira.syriraSDK.api.StringResponseListener;
import com.syrira.syriraSDK.core.config.db.DatabaseLayer;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/**
 * Sends the stored events to sdk/events and hands out what the reply carries: each query's answer
 * to the listener registered for its clientId (or, failing that, to the listener of its kind),
 * and the state the backend pushes (notifications, loyalty status, balance, unlocked rewards,
 * offer and ad tags). Sent events are deleted once the backend has taken them.
 */
public final class FlushLayer {
    /**
     * At most this many stored events go in one request.
     */
    private static final int BATCH = 50;

    public StartConfigCallback startConfigCallback;
    public DatabaseLayer databaseLayer;
    public Executor executor;
    public SyriraApi networkManager;
    public EventRegistry eventRegistry;
    public Semaphore semaphore;
    /**
     * When null, adsTags in a reply are never handed on.
     */
    public List<String> adTypeNames;

    public EventListener<?> offersListener;
    public EventListener<?> scratchListener;
    public EventListener<?> inventoryListener;
    public EventListener<?> userStatusListener;
    public EventListener<?> offerTagListener;
    public EventListener<?> adsTagListener;
    public NotificationListener notificationListener;
    public LoyaltyListener loyaltyListener;
    public RewardUnlockListener rewardUnlockListener;
    public NotificationBalanceListener balanceIncreasedListener;

    /**
     * Returns at once; the batch is read and sent on the executor, after any flush still waiting
     * for its reply.
     */
    public void flush() {
        executor.execute(this::sendBatch);
    }

    private void sendBatch() {
        // Interrupts are ignored here; every path below (empty store, success, error) releases
        // this permit.
        semaphore.acquireUninterruptibly();
        Map<Long, JSONObject> stored = databaseLayer.load(BATCH);
        // Nothing stored: no request is made and no follow-up flush is queued.
        if (stored.isEmpty()) {
            semaphore.release();
            return;
        }
        // Ids are taken from every loaded row, so rows whose event is null are skipped in the
        // request yet still deleted on success.
        final List<Long> ids = new ArrayList<>(stored.keySet());
        JSONArray events = new JSONArray();
        for (JSONObject event : stored.values()) {
            if (event != null) {
                events.put(event);
            }
        }
        networkManager.sendEvents(events, new StringResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Rows are deleted before the reply is parsed, so an unreadable reply still counts
                // as accepted; the permit is freed before dispatch so the next batch need not wait
                // for the listeners.
                databaseLayer.delete(ids);
                semaphore.release();
                try {
                    dispatch(new JSONObject(response));
                } catch (JSONException e) {
                    Logger2.error("Events reply is unreadable: " + e.getMessage());
                }
                // More may have been stored while this batch was on its way.
                flush();
            }

            // Nothing is deleted and no retry is queued from here.
            @Override
            public void onError(String error) {
                // The events stay stored and go with the next flush.
                semaphore.release();
            }
        });
    }

    private void dispatch(JSONObject reply) throws JSONException {
        // A reply without responses skips straight to the pushed state.
        JSONArray responses = reply.optJSONArray("responses");
        for (int i = 0; responses != null && i < responses.length(); i++) {
            // A non-object entry throws, which ends dispatch and is logged by onSuccess; the
            // pushed state is then not applied.
            JSONObject response = responses.getJSONObject(i);
            JSONObject payload = response.optJSONObject("payload");
            // remove makes registration one-shot. A missing clientId gives "", which normally has
            // no entry, so the type listener is used.
            Set<EventListener<?>> listeners = eventRegistry.remove(response.optString("clientId"));
            if (listeners != null) {
                for (EventListener<?> listener : listeners) {
                    deliver(listener, payload);
                }
            } else {
                // An unknown type maps to null, and deliver drops the payload.
                deliver(listenerFor(response.optString("type")), payload);
            }
        }
        LoyaltyManager loyaltyManager = LoyaltyManager.getInstance();
        JSONObject notifications = reply.optJSONObject("notifications");
        if (notifications != null) {
            loyaltyManager.applyNotifications(notifications);
            if (notificationListener != null) {
                notificationListener.onNotificationsChanged(loyaltyManager.notifications.getTotal());
            }
        }
        // has is checked so a reply without the key leaves enabled unchanged rather than turning
        // it off.
        if (reply.has("loyaltyEnabled")) {
            loyaltyManager.enabled = reply.getBoolean("loyaltyEnabled");
            if (loyaltyListener != null) {
                loyaltyListener.onLoyaltyStatusChanged(loyaltyManager.enabled);
            }
        }
        JSONObject balance = reply.optJSONObject("balance");
        // Only a positive increase is reported; a balance with an increase but no total throws and
        // stops the rest of dispatch.
        if (balance != null && balance.optLong("increase") > 0 && balanceIncreasedListener != null) {
            balanceIncreasedListener.onBalanceIncreased(balance.getLong("total"), balance.getLong("increase"));
        }
        JSONArray unlocked = reply.optJSONArray("rewardsUnlocked");
        // With no listener the unlocked rewards are skipped entirely.
        for (int i = 0; unlocked != null && rewardUnlockListener != null && i < unlocked.length(); i++) {
            rewardUnlockListener.onRewardUnlocked(unlocked.getJSONObject(i));
        }
        JSONObject offerTags = reply.optJSONObject("offerTags");
        if (offerTags != null) {
            deliver(offerTagListener, offerTags);
        }
        JSONArray adsTags = reply.optJSONArray("adsTags");
        if (adsTags != null && adTypeNames != null) {
            // Only the ad types the host app named (setAdsTagListener) are handed on.
            JSONArray wanted = new JSONArray();
            for (int i = 0; i < adsTags.length(); i++) {
                // Example: adTypeNames ["banner"] and tags with adType "banner" and "video" leave
                // only the banner tag in wanted.
                if (adTypeNames.contains(adsTags.getJSONObject(i).optString("adType"))) {
                    wanted.put(adsTags.getJSONObject(i));
                }
            }
            if (wanted.length() > 0) {
                // The filtered tags are wrapped as {"adsTags": [...]}; when none match, the
                // listener is not called.
                deliver(adsTagListener, new JSONObject().put("adsTags", wanted));
            }
        }
    }

    private EventListener<?> listenerFor(String type) {
        // type comes from optString, which gives "" rather than null, so this switch cannot throw
        // on a missing type.
        switch (type) {
            case "WP_ITEMS_FOR_TAG_QUERY":
                return offersListener;
            case "WP_REWARD_FOR_LOTTERY_QUERY":
                return scratchListener;
            case "WP_GET_INVENTORY_QUERY":
                return inventoryListener;
            case "WP_GET_USER_STATUS_QUERY":
                return userStatusListener;
            default:
                return null;
        }
    }

    /**
     * Hands a reply to a listener in the form its type takes, as RequestSender does for a direct
     * call; an ApiCallback gets the reply as the body of a 200 response.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(EventListener<?> listener, JSONObject payload) {
        // No listener for the reply: it is dropped.
        if (listener == null) {
            return;
        }
        // A response without a payload is delivered as an empty object.
        JSONObject body = payload == null ? new JSONObject() : payload;
        // The checks run in this order and the first matching type wins; a listener of any other
        // type gets nothing.
        if (listener instanceof JSONEventListener) {
            ((JSONEventListener) listener).onSuccess(body);
        } else if (listener instanceof StringListener) {
            ((StringListener) listener).onSuccess(body.toString());
        } else if (listener instanceof StringResponseListener) {
            ((StringResponseListener) listener).onSuccess(body.toString());
        } else if (listener instanceof ApiCallback) {
            ((ApiCallback) listener).onSuccess(null, new NetworkResponse(HttpURLConnection.HTTP_OK, body.toString()));
        }
    }
}
