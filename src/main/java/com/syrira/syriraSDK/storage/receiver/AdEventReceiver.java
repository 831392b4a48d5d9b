/*
 * Receives broadcasts about an interstitial ad, relays them to an ad listener, and reports a
 * tracking event to the API. onReceive drops a broadcast unless the listener, API, event, package
 * name and extras are all present and the action is non-empty. It then checks the package. The
 * close, click and open actions each call the matching listener method and send a payload built by
 * InterstitialEvent.create; other actions are ignored.
 */
package com.syrira.syriraSDK.storage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrira.syriraSDK.api.IAdListener;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.interstitial.InterstitialEvent;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONObject;

public final class AdEventReceiver extends BroadcastReceiver {
    /**
     * Must be set after construction; until then every broadcast is dropped.
     */
    public IAdListener listener;
    private final SyriraApi api;
    private final InterstitialEvent event;
    private final String packageName;
    private boolean matchOwnPackage = false;
    /**
     * Package the latest broadcast was checked against; it is overwritten on each broadcast that
     * passes the first checks.
     */
    String lastPackage = "";

    public AdEventReceiver(SyriraApi api, InterstitialEvent event, String packageName, boolean matchOwnPackage) {
        this.api = api;
        this.event = event;
        this.packageName = packageName;
        this.matchOwnPackage = matchOwnPackage;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.listener == null || this.api == null || this.event == null || this.packageName == null || intent.getExtras() == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null || action.length() == 0) return;

        if (!this.matchOwnPackage) {
            // An intent sent without a target package gives null here, which fails the equals
            // check below, so such a broadcast is ignored.
            lastPackage = intent.getPackage();
        } else {
            // With matchOwnPackage set, the package check always passes, so any broadcast with a
            // recognised action is handled.
            lastPackage = this.packageName;
        }

        if (this.packageName.equals(lastPackage)) {
            JSONObject payload;
            switch (action) {
                case "BTN_CLOSE":
                    Logger2.debug("BTN_CLOSE");
                    listener.onClosed();
                    // The "id" extra identifies the ad in the tracking payload; the third argument
                    // names the control the user used.
                    payload = InterstitialEvent.create("BTN_CLOSE", intent.getStringExtra("id"), "closeBtn");
                    api.trackAd(payload);
                    break;
                case "BTN_CLICKED":
                    Logger2.debug("BTN_CLICKED");
                    listener.onClick(intent.getStringExtra("clickedAction"));
                    payload = InterstitialEvent.create("BTN_CLICKED", intent.getStringExtra("id"), "actionBtn");
                    this.api.trackAd(payload);
                    break;
                case "INT_OPENED":
                    Logger2.debug("INT_OPENED");
                    listener.onOpened();
                    // An open is tracked under the name "IMPRESSION" and carries no control name.
                    api.trackAd(InterstitialEvent.create("IMPRESSION", intent.getStringExtra("id"), null));
                    break;
            }
        }
    }
}
