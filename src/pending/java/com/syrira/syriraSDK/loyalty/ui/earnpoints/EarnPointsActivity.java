// Placeholder until the earn points screen comes into the build with its issue: only what the home calls.
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class EarnPointsActivity extends Activity {
    public static Intent newIntent(Context context, ArrayList<String> rewardGroupIds) {
        return new Intent(context, EarnPointsActivity.class);
    }
}
