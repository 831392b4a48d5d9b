/*
 * Reuses AvailableGiftsAdapter's row building unchanged; only its own createItems factory and the
 * bindRow override differ.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;

import java.util.ArrayList;

/**
 * The history tab of the gifts screen: the redeemed gift packs, each marked with the claimed icon.
 */
public class CompletedGiftsAdapter extends AvailableGiftsAdapter {

    /**
     * This hides the parent's static factory, so the fragment created is this subclass and its
     * bindRow runs.
     */
    public static Fragment createItems(ArrayList<GiftPack> gifts) {
        CompletedGiftsAdapter fragment = new CompletedGiftsAdapter();
        fragment.gifts = gifts;
        return fragment;
    }

    @Override
    void bindRow(View row, String language) {
        WPImageView mark = row.findViewById(R.id.row_mark);
        // row_mark must be made visible here, because the available tab leaves it as the layout
        // inflates it.
        mark.setVisibility(View.VISIBLE);
        Syrira.getInstance().getImageLoader().show(LoyaltyManager.getInstance().config.getLoyalty().getIcons().getClaimedIcon().getUrl(language), mark);
    }
}
