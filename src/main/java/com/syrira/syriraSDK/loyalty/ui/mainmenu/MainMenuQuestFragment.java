/*
 * Shows the first featured offer as a quest map when that offer is a quest, and opens its details
 * when a node is tapped. The language and right-to-left flag travel from newInstance through the
 * fragment arguments into onCreate. onViewCreated then binds the view and starts observing the
 * activity-scoped FeaturedViewModel, whose offer list drives showQuest. showQuest builds one icon,
 * title and status per node and starts several image loads; the QuestView is filled and shown only
 * in the callback for the node icons. The view reports taps back through onNodeClicked, which
 * picks the extra passed to QuestDetailsActivity by view type.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.safedk.android.utils.Logger;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.QuestView;
import com.syrira.syriraSDK.loyalty.base.wrappers.StyleChangeListener;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.quest.QuestDetailsActivity;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements StyleChangeListener so the QuestView can call onNodeClicked; setQuestCallback(this)
 * in showQuest registers this fragment with the view.
 */
public final class MainMenuQuestFragment extends Fragment implements StyleChangeListener {
    private FeaturedViewModel viewModel;
    QuestView questView;
    String language;
    private boolean rtl;
    /**
     * Set once showQuest has handled a quest offer for the current view, so later emissions of the
     * offer list leave the filled view alone; onViewCreated resets it for each new view.
     */
    private boolean questShown;

    /**
     * The values go into a Bundle rather than a constructor, so they come back when the system
     * recreates the fragment; onCreate reads them out again.
     */
    public static MainMenuQuestFragment newInstance(String language, boolean rtl) {
        MainMenuQuestFragment fragment = new MainMenuQuestFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        args.putBoolean("rtl", rtl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing or null language falls back to the empty string and a missing rtl to
            // false; with no arguments at all, language stays null and rtl false.
            this.language = getArguments().getString("language", "");
            this.rtl = getArguments().getBoolean("rtl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider is scoped to the activity, so this fragment gets the same FeaturedViewModel
        // instance, and its featuredOffers, as anything else that asks that activity's provider.
        this.viewModel = new ViewModelProvider(requireActivity()).get(FeaturedViewModel.class);
        questView = view.findViewById(R.id.space_new);
        // A new view is filled anew, also when the fragment comes back from the back stack.
        questShown = false;
        // Observing with the view lifecycle owner stops deliveries once this view is destroyed,
        // and LiveData hands the latest list to the observer of a new view.
        this.viewModel.featuredOffers.observe(getViewLifecycleOwner(), this::showQuest);
    }

    private void showQuest(List<Offer> offers) {
        // Only index 0 can pass the check below, so the loop acts on the first offer alone; if
        // that offer is not a QUEST, questShown stays false and the next emission is tried again.
        for (int i = 0; i < offers.size(); i++) {

            Offer offer = offers.get(i);
            if (i == 0 && offer.getType().equals("QUEST")) {
                // The questShown flag makes the view fill at most once per view, even though the
                // LiveData observer fires again on every change.
                if (!questShown) {
                    if (offer == null) {
                        questView.setVisibility(View.INVISIBLE);
                        questShown = true;
                        return;
                    }

                    // Without a loaded theme the view is left untouched, but the flag is still
                    // set, so later emissions will not fill it for this view.
                    LoyTheme theme = LoyaltyManager.getInstance().config;
                    if (theme == null) {
                        questShown = true;
                        return;
                    }

                    questView.viewType = offer.getViewType();
                    questView.rtl = rtl;
                    questView.setQuestCallback(this);

                    List<Group> groups = offer.getGroups();
                    List<String> icons = new ArrayList<>();
                    List<Boolean> statuses = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    int groupCount;
                    int currentGroup;
                    // In GROUPS view each group is one node and the current node index comes from
                    // the offer; otherwise the nodes are the steps of the offer's current group
                    // and the index is that group's current step.
                    if (offer.getViewType().equals("GROUPS")) {
                        groupCount = groups.size();
                        questView.groupCount = groupCount;
                        currentGroup = offer.getCurrentGroup();

                        for (int j = 0; j < groupCount; j++) {
                            icons.add(groups.get(j).getAssets().getInfoView().getIcon().getUrl(language).get(0));
                            titles.add(groups.get(j).getAssets().getInfoView().getTitle().getText().get(Integer.toString(0)));

                            String status = groups.get(j).getStatus();
                            int notifications = groups.get(j).getNotifications();
                            // Each status is one of null, false or true. For a group, locked gives
                            // null; current gives false when it has notifications, else null;
                            // completed or claimed gives true with zero notifications, false with
                            // some, and null for a negative count. Example: a claimed group with 2
                            // notifications gives false.
                            Boolean value = null;
                            switch (status) {
                                case "locked":
                                    break;
                                case "current":
                                    if (notifications != 0) {
                                        if (notifications > 0) {
                                            value = false;
                                        }
                                    }
                                    break;
                                case "completed":
                                case "claimed":
                                    if (notifications == 0) {
                                        value = true;
                                    } else if (notifications > 0) {
                                        value = false;
                                    }
                                    break;
                            }

                            statuses.add(value);
                        }
                    } else {
                        // getCurrentGroup serves as a list index here, so it must lie between 0
                        // and groups.size() - 1, or get throws.
                        Group group = groups.get(offer.getCurrentGroup());
                        if (group == null) {
                            questShown = true;
                            return;
                        }
                        List<Step> steps = group.getSteps();
                        groupCount = steps.size();
                        questView.groupCount = groupCount;
                        currentGroup = group.getCurrentStep();

                        for (int j = 0; j < groupCount; j++) {
                            icons.add(steps.get(j).getAssets().getInfoView().getIcon().getUrl(language).get(0));
                            titles.add(steps.get(j).getAssets().getInfoView().getTitle().getText().get(Integer.toString(0)));

                            String status = steps.get(j).getStatus();
                            // For a step, claimed or completed gives true, unlocked gives false,
                            // and locked, current or any other status gives null; notifications
                            // play no part here.
                            Boolean value = null;
                            switch (status) {
                                case "locked":
                                    break;
                                case "current":
                                    break;
                                case "claimed":
                                case "completed":
                                    value = true;
                                    break;
                                case "unlocked":
                                    value = false;
                                    break;
                            }

                            statuses.add(value);
                        }
                    }

                    // Each image URL is the first entry of the list returned for the fragment's
                    // language, so that list must not be empty.
                    String iconUrl = offer.getAssets().getDetailView().getIcon().getUrl(language).get(0);
                    // The center image, the two theme icons and the node icons load as separate
                    // requests, and each callback writes only its own field. The view is made
                    // visible only by the node icon callback further down.
                    Syrira.getInstance().getImageLoader().load(iconUrl, new ImageFetcher.ImageLoadCallback<Bitmap>() {

                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                            questView.setQuestCenterImage(data.get(0));
                        }

                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {

                        }
                    });

                    // The notification and claimed icons are fetched only when the theme defines
                    // an icon set; otherwise questView keeps whatever values those fields already
                    // hold.
                    if (theme.getLoyalty().getIcons() != null) {
                        String notificationIconUrl = theme.getLoyalty().getIcons().getNotificationIcon().getUrl(language).get(0);
                        Syrira.getInstance().getImageLoader().load(notificationIconUrl, new ImageFetcher.ImageLoadCallback<Bitmap>() {

                            @Override
                            public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                                questView.notificationIcon = data.get(0);
                            }

                            @Override
                            public void onFailed(ImageRequest<Bitmap> request) {

                            }
                        });

                        String claimedIconUrl = theme.getLoyalty().getIcons().getClaimedIcon().getUrl(language).get(0);
                        Syrira.getInstance().getImageLoader().load(claimedIconUrl, new ImageFetcher.ImageLoadCallback<Bitmap>() {

                            @Override
                            public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                                questView.claimedIcon = data.get(0);
                            }

                            @Override
                            public void onFailed(ImageRequest<Bitmap> request) {

                            }
                        });
                    }

                    // All node icons go out in one request, and data holds the loaded bitmaps.
                    // Only on success are the collected statuses, titles and current index handed
                    // to the view and the view made visible.
                    Syrira.getInstance().getImageLoader().load(icons, new ImageFetcher.ImageLoadCallback<Bitmap>() {

                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                            // The offer, statuses, titles and currentGroup used here are the ones
                            // captured when showQuest started the request.
                            questView.offerId = offer.getId();
                            questView.statuses = statuses;
                            questView.currentGroup = currentGroup;
                            questView.mode = 4;
                            questView.images = data;
                            questView.strategy = offer.getStrategy();
                            questView.titles = titles;
                            questView.description = theme.getLoyalty().getQuest().getDescription().getText().get(language);
                            questView.backgroundColor = Color.parseColor("#0d204f");
                            questView.progress = 0;
                            questView.completed = false;

                            List<Group> offerGroups = offer.getGroups();
                            questView.textPaints = new ArrayList<>();
                            // Builds one label paint per offer group, coloured with the first
                            // colour of that group's title style; the count is the number of
                            // groups in either view type.
                            for (int i = 0; i < offerGroups.size(); i++) {
                                TextPaint labelPaint = new TextPaint();
                                labelPaint.setShadowLayer(15f, 0, 0, Color.WHITE);
                                labelPaint.setStyle(Paint.Style.FILL);
                                labelPaint.setTextSize(SyriraUtils.convertDpToPixel(11, questView.getContext()));
                                labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
                                labelPaint.setTextAlign(Paint.Align.CENTER);
                                labelPaint.setTypeface(questView.typeface);
                                labelPaint.setColor(Color.parseColor(offerGroups.get(i).getAssets().getInfoView().getTitle().getStyle().getColor().getColors().get(0)));
                                questView.textPaints.add(labelPaint);
                            }

                            int colorOne = Color.parseColor("#FF0010");
                            int colorTwo = Color.parseColor("#FF6200");
                            questView.gradientColors = new int[]{colorOne, colorTwo};

                            // Assigns strokeColor on the view and gives the same value to its
                            // stroke paint, so the two stay in step.
                            int strokeColor = questView.strokeColor = Color.parseColor("#FFCFCFCF");
                            questView.strokePaint.setColor(strokeColor);

                            // Clearing loading and showing the view come last, after every field
                            // the view draws from has been set.
                            questView.loading = false;
                            questView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {

                        }
                    });
                }
                // The flag is set as soon as the loads are started, not when they finish, so a
                // load that fails is not retried for this view.
                questShown = true;
            }
        }

    }

    // Logs the call and skips a null intent
    public static void safedkStartActivity(MainMenuQuestFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/syrira/syriraSDK/loyalty/ui/mainmenu/e;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * QuestView calls this when a node is tapped. It plays the button sound, then passes mode as
     * the details extra in GROUPS view and the tapped index otherwise; both go in the same third
     * argument of createIntent.
     */
    @Override
    public void onNodeClicked(int mode, String offerId, int selectedIndex, String viewType) {
        SoundPlayer.getInstance().playSoundEvent(requireActivity(), "buttonClicked");
        Intent intent;
        if (viewType.equals("GROUPS")) {
            intent = QuestDetailsActivity.createIntent(requireActivity(), offerId, mode);
        } else {
            intent = QuestDetailsActivity.createIntent(requireActivity(), offerId, selectedIndex);
        }

        safedkStartActivity(this, intent);
    }
}
