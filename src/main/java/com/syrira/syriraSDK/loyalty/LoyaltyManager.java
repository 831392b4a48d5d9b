package com.syrira.syriraSDK.loyalty;

import android.graphics.Typeface;

import com.syrira.syriraSDK.analytics.tracking.AnalyticsTracker;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.engine.analytics.Analytics;
import com.syrira.syriraSDK.loyalty.model.base.Notifications;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * The loyalty state of the session: whether loyalty is on for this user, the notifications, the
 * server's string table and sounds, and the analytics its screens report to.
 */
public final class LoyaltyManager {
    private static LoyaltyManager instance;

    public boolean enabled;
    public PreferencesStore sessionHandler;
    public Analytics analytics;
    /**
     * Tracks where the loyalty icon is shown and opened from.
     */
    public Analytics iconTracker;
    public Notifications notifications;
    /**
     * Texts by key, then by language: {"claim": {"en": "Claim"}}.
     */
    public JSONObject serverStrings = new JSONObject();
    /**
     * Sound URLs (or "R.raw.name") by event key.
     */
    public HashMap<String, String> sounds;
    public int densityDpi;
    /**
     * The loyalty theme of the start reply: the look of every loyalty screen.
     */
    public LoyTheme config;
    /**
     * The loyalty session's screen events (views, background and foreground), sent in batches.
     */
    public AnalyticsTracker analyticsTracker;
    public boolean trackingEnabled = true;
    /**
     * Added to every text size of the loyalty screens, in sp.
     */
    public float fontSizeAdjustment;

    /**
     * Made on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized LoyaltyManager getInstance() {
        if (instance == null) {
            instance = new LoyaltyManager();
        }
        return instance;
    }

    public void init(Analytics analytics) {
        this.analytics = analytics;
        // The icon tracker starts as the same object; later setAnalytics calls replace only
        // analytics.
        this.iconTracker = analytics;
    }

    /**
     * Called by every loyalty screen; the tracker is made once, on the first call.
     */
    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
        // Kept across screens once made.
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker();
        }
    }

    /**
     * The font of the given name from the host app's assets; null when it has none.
     */
    public Typeface getTypeface(String name) {
        return FontManager.getInstance().getFont(name);
    }

    public void applyNotifications(JSONObject json) {
        try {
            // If mapping fails, the previous notifications are kept.
            notifications = JsonMapper.fromJson(Notifications.class, json);
        } catch (SdkException e) {
            Logger2.error("Notifications: " + e.getMessage());
        }
    }

    /**
     * The key of the user's language in the server's localized assets, e.g. "en_US" (the form of
     * the message header's language).
     */
    public String getLanguage() {
        // Read from the device locale on every call, so a locale change takes effect at once.
        return Locale.getDefault().toString();
    }

    /**
     * The key of the user's language in the string table, e.g. "en".
     */
    public String getTextLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
