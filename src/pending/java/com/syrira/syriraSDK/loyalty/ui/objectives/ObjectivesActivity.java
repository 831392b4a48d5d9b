// Placeholder until the objectives screen comes into the build with its issue: only what the home calls.
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ObjectivesActivity extends Activity {
    public static Intent newIntent(Context context, String offerId) {
        return new Intent(context, ObjectivesActivity.class);
    }
}
