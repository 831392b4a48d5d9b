/*
 * Lists the steps of a quest's current group in a RecyclerView and drives each row's claim state.
 * Every count and bind reads the steps again from the quest field, so the rows follow whatever
 * quest and group index the owner has set. The adapter only reads submitting and selectedIndex;
 * whoever holds it sets them, and the pair decides which single row binds with the loader. A tap
 * on a claim button hands the position and reward id to the listener, then rebinds that row so it
 * picks up the flags the listener has just set. Images arrive later through the SDK image loader's
 * callbacks, which write into the holder's views.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPBlinkLoader;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.quest.Step;
import com.syrira.syriraSDK.loyalty.model.start.Button;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The steps of the quest's current group, one row each: image, title, the description with the
 * step's reward, and the claim button of a completed step (the loader while its claim is on its
 * way) or the claimed icon of a claimed one. A claim tells the listener the step's reward id.
 */
final class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {
    /**
     * Key into every localized text map and image URL lookup in bind.
     */
    private final String language;
    /**
     * Supplies the "claim" label of the claim button.
     */
    private final LoyaltyTextResolver strings;
    /**
     * Source of the row background image; when it or its row is null, rows get no background
     * image.
     */
    private final LoyList list;
    Quest quest;
    ItemClickListener<String> listener;
    /**
     * A claim is on its way; no other starts until it ends.
     */
    boolean submitting;
    /**
     * The row whose claim is on its way; -1 for none.
     */
    int selectedIndex = -1;

    /**
     * quest and listener start unset, so the adapter shows no rows and ignores taps until the
     * owner assigns them.
     */
    ListAdapter(String language, LoyaltyTextResolver strings, LoyList list, int layoutStyle) {
        this.language = language;
        this.strings = strings;
        this.list = list;
    }

    /**
     * Returns the current group's steps, or a new empty list when the quest, its groups or that
     * group's steps are missing. Nothing is cached, so a new quest or group shows only after the
     * owner calls one of RecyclerView's notify methods.
     */
    private List<Step> steps() {
        if (quest == null || quest.getQuestGroups() == null || quest.getQuestGroups().isEmpty()
                || quest.getQuestGroups().get(quest.getCurrentGroupIndex()).getSteps() == null) {
            return new ArrayList<>();
        }
        return quest.getQuestGroups().get(quest.getCurrentGroupIndex()).getSteps();
    }

    @Override
    public final int getItemCount() {
        // Zero while no quest is set, so the list is simply empty.
        return steps().size();
    }

    @NonNull
    @Override
    public final ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quest_step, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Only the selected row binds as claiming, and only while submitting. For example, with
        // selectedIndex 2 and submitting true, row 2 shows the loader and every other row binds
        // normally; once submitting is false, row 2 binds normally again even if selectedIndex is
        // still 2.
        holder.bind(steps().get(position), submitting && selectedIndex == position);
    }

    final class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final WPImageView background;
        final WPImageView questView;
        final WPTextView title;
        final WPTextView description;
        final WPTextResizedClaimButton claimButton;
        final ImageView claimedIcon;
        final WPBlinkLoader loader;
        /**
         * The step most recently bound to this row; onClick reads its reward id, and each rebind
         * replaces it.
         */
        Step step;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.quest_step_background);
            questView = itemView.findViewById(R.id.quest_step_image);
            title = itemView.findViewById(R.id.quest_step_title);
            description = itemView.findViewById(R.id.quest_step_description);
            claimButton = itemView.findViewById(R.id.CButton);
            claimedIcon = itemView.findViewById(R.id.quest_step_claimed);
            loader = itemView.findViewById(R.id.dotLoading);
            // The same grey for both states.
            loader.setBlinkingColor(Color.parseColor("#918E8E"));
            loader.setNeutralColor(Color.parseColor("#918E8E"));
            // The holder is the button's listener, so a click can reach the row's current step and
            // position.
            claimButton.setOnClickListener(this);
        }

        final void bind(Step step, boolean claiming) {
            this.step = step;
            // Each step must carry assets with an info view; bind reads it with no null check.
            InfoView infoView = step.getAssets().getInfoView();
            if (infoView.getTitle() != null) {
                title.setDisplayText(infoView.getTitle().getText().get(language))
                        .applyStyle(infoView.getTitle().getStyle());
            }
            // The description is set only when text exists for the current language.
            if (infoView.getDescription() != null && infoView.getDescription().getText().get(language) != null) {
                // As in the group header: 1500 is shown as "1,500" in place of $$REWARD_AMOUNT$$.
                String amount = NumberFormat.getIntegerInstance(Locale.US).format(step.getReward().getAmount());
                // replace swaps every occurrence of the token, not just the first one.
                description.setDisplayText(infoView.getDescription().getText().get(language).replace("$$REWARD_AMOUNT$$", amount))
                        .applyStyle(infoView.getDescription().getStyle());
            }
            if (infoView.getIcon() != null) {
                // Loads asynchronously; StepIconCallback puts the first returned bitmap into
                // questView.
                Syrira.getInstance().getImageLoader().load(infoView.getIcon().getUrl(language), new StepIconCallback(this));
            }
            // Only an image background is loaded; any other kind of asset leaves the background
            // view as it is.
            WPAsset rowBackground = list != null && list.getRow() != null ? list.getRow().getBackground() : null;
            if (rowBackground instanceof WPImage) {
                Syrira.getInstance().getImageLoader().load(((WPImage) rowBackground).getUrl(language), new RowBackgroundCallback(this, background));
            }

            // How the status maps to the views: "completed" shows the claim button unless a claim
            // is on its way, "claimed" shows the claimed icon, and a claim on its way shows the
            // loader. For example, a "completed" step bound with claiming true hides the button
            // and shows the loader. INVISIBLE keeps each view's layout space, so the row does not
            // jump.
            boolean completed = "completed".equals(step.getStatus());
            claimButton.setVisibility(completed && !claiming ? View.VISIBLE : View.INVISIBLE);
            claimedIcon.setVisibility("claimed".equals(step.getStatus()) ? View.VISIBLE : View.INVISIBLE);
            loader.setVisibility(claiming ? View.VISIBLE : View.INVISIBLE);
            // The loader is stopped only if it is running, so a recycled row does not keep
            // blinking after its claim ends.
            if (claiming) {
                loader.start();
            } else if (loader.running) {
                loader.stop();
            }
            if (completed) {
                // The label's style and background come from the loyalty config's enabled button,
                // which must be present.
                Button button = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton();
                claimButton.setLabel(strings.resolve("claim")).applyStyle(button.getTitle().getStyle());
                if (button.getBackground() instanceof WPImage) {
                    // The callback writes to this holder's button, so the images land on whichever
                    // step the row shows when the load completes.
                    Syrira.getInstance().getImageLoader().load(((WPImage) button.getBackground()).getUrl(language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmaps) {
                            claimButton.setBackgroundImages(bitmaps);
                        }

                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {
                        }
                    });
                }
            }
            if ("claimed".equals(step.getStatus())) {
                // Shows the first URL of the configured claimed icon.
                Syrira.getInstance().getImageLoader().show(LoyaltyManager.getInstance().config.getLoyalty()
                        .getIcons().getClaimedIcon().getUrl(language).get(0), claimedIcon);
            }
        }

        /**
         * One claim at a time: while one is on its way a tap does nothing. The row shows its loader
         * once the listener has marked it.
         */
        @Override
        public final void onClick(View v) {
            // NO_POSITION while the row is being laid out or removed; a tap then does nothing.
            int position = getBindingAdapterPosition();
            if (listener == null || submitting || position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position lets the listener mark this row as selected; the reward id names what
            // to claim.
            listener.onClick(position, step.getReward().getId());
            // Rebinding makes onBindViewHolder read submitting and selectedIndex again; if the
            // listener has set them, the button gives way to the loader.
            notifyItemChanged(position);
        }

        /**
         * Writes the loaded bitmaps to the view it was given; a failed load leaves that view
         * unchanged.
         */
        private static final class RowBackgroundCallback implements ImageFetcher.ImageLoadCallback<Bitmap> {
            final WPImageView imageView;
            final ListViewHolder holder;

            RowBackgroundCallback(ListViewHolder holder, WPImageView imageView) {
                this.holder = holder;
                this.imageView = imageView;
            }

            public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
            }

            public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
                this.imageView.setBackgroundImage(bitmaps);
            }
        }

        /**
         * A failed load leaves the step image unchanged.
         */
        private static final class StepIconCallback implements ImageFetcher.ImageLoadCallback<Bitmap> {
            final ListViewHolder holder;

            StepIconCallback(ListViewHolder holder) {
                this.holder = holder;
            }

            public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
            }

            public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
                // Only the first bitmap is used, so the list must not be empty.
                this.holder.questView.setImageBitmap(bitmaps.get(0));
            }
        }
    }
}
