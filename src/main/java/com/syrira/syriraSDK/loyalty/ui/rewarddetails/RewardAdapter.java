/*
 * Shows a list of rewards as RecyclerView rows and prepares each row's claim button. The owning
 * screen writes the package-private fields directly: the reward list, the user's point balance,
 * the click listener, the click lock and the two button backgrounds. Binding fills in the title,
 * the description (with the reward amount substituted), the icon and a claim button. The button is
 * styled as enabled or disabled by comparing the price with currentPoints. A layout value of 2
 * selects a second row design and also applies row backgrounds from the LoyList row settings. Taps
 * on the claim button go through the view holder to clickListener unless clickDisabled is set.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedClaimButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class RewardAdapter extends RecyclerView.Adapter {

    private final String languageCode;

    private final LoyaltyTextResolver textResolver;
    /**
     * The point balance that each row's price is compared against. The activity sets it before
     * dispatching list updates, so rebinding rows uses the new value.
     */
    long currentPoints;
    private final LoyList loyList;
    /**
     * The activity replaces this list with a new one rather than changing it in place. Both
     * getItemCount and onBindViewHolder read it.
     */
    List<Reward> rewards;
    /**
     * Set by the activity to whether the last state changed currentPoints; the activity reads it
     * back when it builds the list diff.
     */
    boolean pointsChanged;

    /**
     * 2 selects item_reward2 rows and the card background handling. Any other value uses
     * item_reward.
     */
    private final int layout;
    ItemClickListener<Reward> clickListener;

    /**
     * While true, onClick drops taps on the claim button.
     */
    boolean clickDisabled;
    /**
     * The enabled and disabled claim button backgrounds. Binding loads them only when the asset is
     * a WPImage; any other asset kind leaves the button background unchanged.
     */
    WPAsset enabledBackground;
    WPAsset disabledBackground;

    public RewardAdapter(final String languageCode,
                         LoyaltyTextResolver textResolver, LoyList loyList, int layout) {
        this.languageCode = languageCode;
        this.textResolver = textResolver;
        this.loyList = loyList;
        this.rewards = new ArrayList<>();
        this.layout = layout;
        this.pointsChanged = false;
    }

    @Override
    public final int getItemCount() {
        return rewards.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one view type, so the layout choice depends only on the adapter-wide
        // layout value.
        if(layout == 2)
            return new RewardViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.item_reward2, parent, false));
        return new RewardViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_reward, parent, false));
    }


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final RewardViewHolder viewHolder = (RewardViewHolder) holder;
        // An IndexOutOfBoundsException from rewards.get is logged rather than thrown. The holder
        // is then left showing whatever it displayed before.
        try {
            final Reward reward = rewards.get(position);
            // Stored so that a tap reports the reward currently shown in this row.
            viewHolder.reward = reward;

            WPText title = reward.getAssets().getInfoView().getTitle();
            WPText description = reward.getAssets().getInfoView().getDescription();

            // A null title or description skips its view, so a recycled row keeps its earlier text
            // there.
            if (title != null)
                viewHolder.titleView.setDisplayText(title.getText().get(languageCode))
                        .applyStyle(title.getStyle());
            if (description != null) {
                // For example, an amount of 1500 becomes "1,500" for $$REWARD_AMOUNT$$. A
                // description with no text for the language shows no text.
                String amount = NumberFormat.getIntegerInstance(Locale.US).format(reward.getAmount());
                viewHolder.descriptionView.setDisplayText(Objects.toString(description.getText()
                                .get(languageCode), "")
                                .replace("$$REWARD_AMOUNT$$", amount))
                        .applyStyle(description.getStyle());
            }

            WPImage icon = reward.getAssets().getInfoView().getIcon();
            if (icon !=null)
                Syrira.getInstance().getImageLoader()
                        .show(icon.getUrl(languageCode), viewHolder.imageView);

            // Without a price the claim button is not restyled, and its notification badge is not
            // cleared.
            if (reward.getPrice() != null) {
                // For example, a price of 2500 is formatted as "2,500" and passed to the resolver
                // with the key "points_p".
                String points = NumberFormat.getIntegerInstance(Locale.US).format(reward.getPrice().getPoints());
                WPTextResizedClaimButton button = viewHolder.claimButton
                        .setLabel(textResolver.resolve("points_p", points));
                button.resizeNeeded = true;
                // A reward counts as affordable when price <= currentPoints. With 500 points held,
                // a price of 500 is enabled and a price of 501 is disabled. The same test also
                // picks the background below.
                button.applyStyle((reward.getPrice().getPoints() <= currentPoints ?
                                LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton() :
                                LoyaltyManager.getInstance().config.getLoyalty().getButtons().getDisabledButton()).getTitle().getStyle());

                WPAsset asset = reward.getPrice().getPoints() <= currentPoints ? enabledBackground : disabledBackground;
                if (asset instanceof WPImage) {
                    // The bitmaps arrive asynchronously and are written to the holder captured
                    // here. A failed load leaves the button as it was.
                    Syrira.getInstance().getImageLoader()
                            .load(((WPImage) asset).getUrl(languageCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmaps) {
                                    viewHolder.claimButton.setBackgroundImages(bitmaps);
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {
                                }
                            });
                }

                // The badge URL is the first entry of the configured notification icon's URL list.
                // With zero notifications the badge is cleared, so a recycled row drops an old
                // badge.
                if (reward.getNotifications() > 0) {
                    String url = LoyaltyManager.getInstance().config.getLoyalty().getIcons().getNotificationIcon().getUrl(languageCode).get(0);
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Syrira.getInstance().getImageLoader()
                                .load(url, new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmaps) {
                                        // Only the first returned bitmap is used as the badge.
                                        if (bitmaps != null && bitmaps.size() > 0)
                                            viewHolder.claimButton.setNotificationBitmap(bitmaps.get(0));
                                    }

                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {

                                    }
                                });
                    }
                } else {
                    viewHolder.claimButton.setNotificationBitmap(null);
                }
            }

            // itemLayout and backgroundImage exist only for layout 2, which is why this block
            // checks the layout first.
            if(layout == 2 && loyList != null && loyList.getRow() != null) {
                WPAsset background = loyList.getRow().getBackground();
                WPAsset defaultBgColor = loyList.getRow().getDefaultBackgroundColor();
                // The card colour is parsed from the first colour string in the default
                // background's colour list.
                if(defaultBgColor instanceof WPColor)
                    viewHolder.itemLayout.setCardBackgroundColor(Color
                            .parseColor(defaultBgColor.getStyle().getColor().getColors().get(0)));
                if(background instanceof WPColor) {
                    String type = background.getStyle().getColor().getType();
                    // Only "linear" and "radial" colour types are drawn on the background image.
                    // Any other type still sets the card's corner radius.
                    if(type.equals("linear") || type.equals("radial"))
                        viewHolder.backgroundImage.applyColor(background.getStyle().getColor());
                    viewHolder.itemLayout.setRadius(background.getStyle().getShape().getCornerRadius());
                }
                else if(background instanceof WPImage) {
                    Syrira.getInstance().getImageLoader()
                            .load(((WPImage) background).getUrl(languageCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmaps) {
                                    viewHolder.backgroundImage.setBackgroundImage(bitmaps);
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {

                                }
                            });
                    viewHolder.itemLayout.setRadius(background.getStyle().getShape().getCornerRadius());

                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.log("Offers are empty");
        }
    }

    /**
     * The view lookups happen once per holder. itemLayout and backgroundImage stay null unless the
     * layout is 2.
     */
    final class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final WPTextView titleView;
        final WPTextView descriptionView;
        final WPImageView imageView;
        final WPTextResizedClaimButton claimButton;
        Reward reward;
        CardView itemLayout;
        WPImageView backgroundImage;

        RewardViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.reward_title);
            this.descriptionView = itemView.findViewById(R.id.reward_description);
            this.imageView = itemView.findViewById(R.id.reward_image);
            this.claimButton = itemView.findViewById(R.id.CButton);
            // The holder itself handles claim taps, so it can report both its position and the
            // bound reward.
            this.claimButton.setOnClickListener(this);

            if(layout == 2) {
                this.itemLayout = itemView.findViewById(R.id.item_layout);
                this.backgroundImage = itemView.findViewById(R.id.spend_points_item_background);
            }
        }

        @Override
        public final void onClick(View v) {
            if (clickListener != null && !clickDisabled) {
                // The position is read at tap time, so it reflects the row's current place in the
                // adapter.
                clickListener.onClick(getBindingAdapterPosition(), reward);
            }
        }
    }
}
