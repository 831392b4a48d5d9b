package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import androidx.appcompat.app.AppCompatActivity;

import com.syrira.syriraSDK.Syrira;

/**
 * The loyalty home that Syrira.showLoyaltyView opens.
 */
public class MainMenuActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The menu may be opened again once this one is gone.
        Syrira.getInstance().sLoyaltyShown = false;
    }
}
