package com.syrira.syriraSDK.analytics.tracking;

import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsEvent;
import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsSession;
import com.syrira.syriraSDK.api.StringResponseListener;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Records the loyalty session: which screens were opened and closed (with the time spent), and
 * when the app went to the background and came back (the screens do that through the event
 * store); flush sends what is recorded to sdk/analytics.
 */
public final class AnalyticsTracker {
    public final EventStore eventStore;
    /**
     * Runs recordings handed over by the screens, on the main thread as the others are.
     */
    public final Executor executor = new Handler(Looper.getMainLooper())::post;

    public AnalyticsTracker() {
        eventStore = new EventStore(LoyaltyManager.getInstance().sessionHandler);
    }

    public static boolean isDisabled() {
        return !LoyaltyManager.getInstance().trackingEnabled;
    }

    /**
     * Opening the home starts a new session.
     */
    public void startLoyaltySession() {
        if (isDisabled()) {
            return;
        }
        eventStore.createSession();
    }

    public void onScreenOpened(String screen) {
        if (isDisabled()) {
            return;
        }
        // Index -1 means there is no current session; opening a screen without the home creates
        // one.
        if (eventStore.getCurrentSessionIndex() == -1) {
            eventStore.createSession();
        }
        eventStore.addEvent("LOY_VIEW_OPEN", screen);
    }

    /**
     * The close event carries the time since the screen's latest opening.
     */
    public void onScreenClosed(String screen) {
        // A close with no current session is not recorded.
        if (isDisabled() || eventStore.getCurrentSessionIndex() == -1) {
            return;
        }
        List<AnalyticsEvent> events = eventStore.sessions.get(eventStore.getCurrentSessionIndex()).events;
        long opened = -1;
        // Searches backwards for the latest opening of this screen and stops at the first one
        // found; without one, the duration is 0.
        for (int i = events.size() - 1; i >= 0 && opened == -1; i--) {
            if ("LOY_VIEW_OPEN".equals(events.get(i).type) && screen.equals(events.get(i).screen)) {
                opened = events.get(i).timestamp;
            }
        }
        eventStore.addEvent("LOY_VIEW_CLOSE", screen);
        AnalyticsEvent closed = eventStore.getLastEvent();
        // In the timestamps' units: opened at 1000 and closed at 4500 gives 3500.
        closed.duration = opened == -1 ? 0 : closed.timestamp - opened;
        eventStore.saveEvent(closed);
    }

    /**
     * Sends every recorded event, one analytics message each; those sent are dropped from the
     * store once the server has them, and sessions but the current one go with them.
     */
    public void flush() {
        Syrira syrira = Syrira.getInstance();
        // Without a network manager nothing is sent, and the events stay stored.
        if (syrira.networkManager == null) {
            return;
        }
        // Only the events collected into this batch are removed on success, so events recorded
        // while the request runs stay for the next flush.
        final List<AnalyticsEvent> sent = new ArrayList<>();
        JSONArray messages = new JSONArray();
        try {
            for (AnalyticsSession session : eventStore.sessions) {
                for (AnalyticsEvent event : session.events) {
                    JSONObject payload = event.toJson().put("sessionId", session.id);
                    messages.put(MessageBuilder.appendHeader(syrira.getMessageHeader(),
                            MessageBuilder.wrapMessage(payload, event.type)));
                    sent.add(event);
                }
            }
        } catch (JSONException e) {
            Logger2.error("Loyalty analytics: " + e.getMessage());
            return;
        }
        // With no events recorded, no request is made.
        if (sent.isEmpty()) {
            return;
        }
        syrira.networkManager.sendAnalytics(messages, new StringResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Walks backwards so that remove(i) does not shift sessions not yet visited. The
                // current session is kept even when it is empty.
                for (int i = eventStore.sessions.size() - 1; i >= 0; i--) {
                    AnalyticsSession session = eventStore.sessions.get(i);
                    session.events.removeAll(sent);
                    if (session.events.isEmpty() && i != eventStore.getCurrentSessionIndex()) {
                        eventStore.sessions.remove(i);
                    }
                }
                eventStore.save();
            }

            @Override
            public void onError(String error) {
                Logger2.error("Loyalty analytics not sent: " + error);
            }
        });
    }

    /**
     * Records that a screen showing one named item was opened: the screen's opening, carrying the
     * item's name (the spend points screen opening a reward group with its title).
     */
    public static final class NamedScreenOpening implements Runnable {
        final AnalyticsTracker tracker;
        final String screen;
        final String name;

        public NamedScreenOpening(AnalyticsTracker tracker, String screen, String name) {
            this.tracker = tracker;
            this.screen = screen;
            this.name = name;
        }

        @Override
        public final void run() {
            // The name is put on the event the opening just added, then saved.
            tracker.onScreenOpened(screen);
            AnalyticsEvent opened = tracker.eventStore.getLastEvent();
            opened.name = name;
            tracker.eventStore.saveEvent(opened);
        }
    }
}
