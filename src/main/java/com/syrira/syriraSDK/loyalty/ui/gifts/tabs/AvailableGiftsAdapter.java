/*
 * A Fragment that lists gift packs as plain rows in a LinearLayout. createItems stores the list.
 * onCreateView inflates one reward row per pack with its localized title, description and icon,
 * then calls the bindRow hook on the row before adding it; CompletedGiftsAdapter overrides that
 * hook.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;

import java.util.ArrayList;

/**
 * The available tab of the gifts screen: a row per gift pack with its icon, title and description.
 */
public class AvailableGiftsAdapter extends Fragment {

    ArrayList<GiftPack> gifts;

    public static Fragment createItems(ArrayList<GiftPack> gifts) {
        AvailableGiftsAdapter fragment = new AvailableGiftsAdapter();
        fragment.gifts = gifts;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts, container, false);
        LinearLayout list = view.findViewById(R.id.gift_list);
        // The language is read once per view creation and used for every row.
        String language = LoyaltyManager.getInstance().getLanguage();
        // A null list yields an empty screen, since the loop condition checks it on each pass.
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View row = inflater.inflate(R.layout.item_reward_row, list, false);
            InfoView infoView = gifts.get(i).getAssets().getInfoView();
            showText(row.findViewById(R.id.row_title), infoView.getTitle(), language);
            showText(row.findViewById(R.id.row_text), infoView.getDescription(), language);
            if (infoView.getIcon() != null) {
                Syrira.getInstance().getImageLoader().show(infoView.getIcon().getUrl(language), row.findViewById(R.id.row_icon));
            }
            // bindRow runs after the shared fields are filled and before the row is added to the
            // list.
            bindRow(row, language);
            list.addView(row);
        }
        return view;
    }

    /**
     * What a tab adds to each row.
     */
    void bindRow(View row, String language) {
    }

    /**
     * Leaves the view untouched when the text or its per-language values are missing, so the
     * layout's own text stays.
     */
    static void showText(WPResizedText view, WPText text, String language) {
        if (text != null && text.getText() != null) {
            view.setDisplayText(text.getText().get(language)).applyStyle(text.getStyle());
        }
    }
}
