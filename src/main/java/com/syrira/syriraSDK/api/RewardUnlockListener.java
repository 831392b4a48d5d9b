package com.syrira.syriraSDK.api;

import org.json.JSONObject;

/**
 * Told of each reward the backend reports as unlocked in a reply to the sent events.
 */
public interface RewardUnlockListener {
    void onRewardUnlocked(JSONObject reward);
}
