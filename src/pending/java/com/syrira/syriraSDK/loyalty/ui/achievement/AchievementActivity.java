// Placeholder until the achievements screen comes into the build with its issue: only what the home calls.
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class AchievementActivity extends Activity {
    public static Intent newIntent(Context context, String achievementId, ArrayList<String> rewardGroupIds) {
        return new Intent(context, AchievementActivity.class);
    }
}
