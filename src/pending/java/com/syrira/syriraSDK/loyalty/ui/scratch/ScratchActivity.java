// Placeholder until the scratch screen comes into the build with its issue: only what the home calls.
package com.syrira.syriraSDK.loyalty.ui.scratch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ScratchActivity extends Activity {
    public static Intent newIntent(Context context, String offerId) {
        return new Intent(context, ScratchActivity.class);
    }
}
