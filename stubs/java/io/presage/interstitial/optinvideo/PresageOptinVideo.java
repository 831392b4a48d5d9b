// Stand-in for the Ogury ad SDK's rewarded (opt-in) video (not served by any registry): an interstitial that rewards the watched video.
package io.presage.interstitial.optinvideo;

import android.app.Activity;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

public class PresageOptinVideo extends PresageInterstitial {

    /** The reward the ad unit gives for a watched video. */
    public static final RewardItem REWARD = new RewardItem("coins", "10");

    public PresageOptinVideo(Activity activity, AdConfig adConfig) {
        super(activity, adConfig);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        setInterstitialCallback(callback);
    }

    @Override
    protected void onWatched(PresageInterstitialCallback callback) {
        ((PresageOptinVideoCallback) callback).onAdRewarded(REWARD);
    }
}
