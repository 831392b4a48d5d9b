// Placeholder until the quest details screen comes into the build with its issue: only what the home calls.
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class QuestDetailsActivity extends Activity {
    public static Intent createIntent(Context context, String questId, int position) {
        return new Intent(context, QuestDetailsActivity.class);
    }
}
