package com.syrira.syriraSDK.interstitial;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.utils.ScreenMetrics;

import org.json.JSONObject;

/**
 * Builds the interstitial's messages to the backend: the ad request (ad/get) for the host app's
 * options and the screen, and the ad's tracking events (ad/track).
 */
public final class InterstitialEvent {
    private final MessageBuilder messageBuilder;
    private final ScreenMetrics screenMetrics;
    public IAppOptions appOptions;

    public InterstitialEvent(MessageBuilder messageBuilder, ScreenMetrics screenMetrics) {
        this.messageBuilder = messageBuilder;
        this.screenMetrics = screenMetrics;
    }

    /**
     * Uses appOptions as they are when called, so set them before asking for an ad.
     */
    public JSONObject buildAdRequest() {
        return MessageBuilder.appendHeader(Syrira.getInstance().getMessageHeader(),
                MessageBuilder.buildBannerQueryMessage(appOptions, screenMetrics));
    }

    /**
     * The instance form of create; same message.
     */
    public JSONObject buildStatus(String action, String adId, String elementTag) {
        return create(action, adId, elementTag);
    }

    /**
     * A tracking event for the ad with the given id: IMPRESSION, BTN_CLICKED, BTN_CLOSE or
     * FAILED, with the tag of the element it concerns.
     */
    public static JSONObject create(String action, String adId, String elementTag) {
        // The header is read from Syrira when the event is built, not when the builder was made.
        return MessageBuilder.appendHeader(Syrira.getInstance().getMessageHeader(),
                MessageBuilder.buildBannerTrackMessage(action, adId, elementTag));
    }
}
