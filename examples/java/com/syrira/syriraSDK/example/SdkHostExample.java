/*
 * Drives the SDK under Robolectric as an embedding app would, against a BackendServer started in
 * the same process, and walks through its ad and loyalty screens. HostActivity starts the session
 * and appends every listener callback to its log. run and the three walkthrough helpers each
 * trigger a screen, capture the Intent it starts, and build that activity by hand from the Intent.
 * They poll with await until the screen's data has arrived, then hand it to screen, which prints
 * its visible texts and writes a PNG. Steps rely on order: the redeem callback registered in
 * spendPointsAndQuest stays registered while achievementsAndObjectives claims its items.
 */
package com.syrira.syriraSDK.example;

import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.IAdListener;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.interstitial.ui.InterstitialActivity;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementActivity;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesActivity;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuQuestFragment;
import com.syrira.syriraSDK.loyalty.ui.quest.QuestDetailsActivity;
import com.syrira.syriraSDK.loyalty.ui.rewarddetails.RewardDetailsActivity;
import com.syrira.syriraSDK.loyalty.ui.spendpoints.SpendPointsActivity;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.gifts.GiftActivity;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Start (README): the SDK in its host as an app embeds it. HostActivity does only what an
 * integrating app does; the backend replacement runs on this machine. Prints what the server
 * received and each screen's texts, and saves a screenshot of each screen under target/.
 * Run with {@code mvn -B test -Dtest=SdkHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkHostExample {

    /**
     * The host app's screen: starts the session, tracks, and offers an ad and the loyalty menu.
     */
    public static class HostActivity extends Activity implements StartListener, IAdListener {
        /**
         * Every StartListener and IAdListener callback appends one line here, in arrival order.
         * run polls it for the session start and the ad click, and prints it at the end.
         */
        final List<String> log = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener is set before startSession so that the start result lands in log
            // whichever way it goes.
            Syrira syrira = Syrira.getInstance();
            syrira.setStartListener(this);
            syrira.startSession(this, "demo-app-token", Locale.US, "demo-player");
            syrira.trackFirstRun();
            syrira.trackOpen();
        }

        void play() {
            // The action and the "vip" tag go to the server as events; run waits for the tag's
            // WP_ADD_TAG_COMMAND on sdk/events before going on.
            Syrira.getInstance().trackAction("LEVEL_COMPLETE", null);
            Syrira.getInstance().addTag("vip");
        }

        void openLoyalty() {
            // the loyalty icon is shown, then tapped
            Syrira.getInstance().trackLoyIconDisplay("host_menu");
            Syrira.getInstance().showLoyaltyView("host_menu");
        }

        void showAd() {
            // Options ask for an interstitial that is neither an image nor HTML; this activity
            // receives the ad's callbacks as its IAdListener.
            Syrira.getInstance().showAd(new IAppOptions() {
                public boolean isImage() { return false; }
                public boolean isHtml() { return false; }
                public String getAdType() { return "interstitial"; }
                public String getTag() { return ""; }
            }, this);
        }

        /**
         * run only checks that log is non-empty after onCreate, so a "start failed" line also lets
         * the test proceed.
         */
        @Override public void onStartSuccess() { log.add("session started"); }
        @Override public void onStartFailed(String message) { log.add("start failed: " + message); }
        @Override public void onLoaded() { log.add("ad loaded"); }
        @Override public void onFailed(String message) { log.add("ad failed: " + message); }
        @Override public void onOpened() { log.add("ad opened"); }
        @Override public void onClick(String action) { log.add("ad clicked: " + action); }
        @Override public void onClosed() { log.add("ad closed"); }
    }

    @Test
    public void run() throws Exception {
        // Animations off, as a device can set them: the loyalty screens' endless star animation
        // would keep the paused main looper busy for ever.
        ValueAnimator.setDurationScale(0f);
        // Each run begins with a reset SDK and a fresh backend. The finally block below stops the
        // server even when an await or a screenshot throws.
        SdkTestHost.resetSdk();
        BackendServer server = SdkTestHost.startBackend();
        try {
            // setup() drives the activity through onCreate to resumed, which starts the session.
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            await("the session", () -> !host.log.isEmpty());
            host.play();
            await("the events on the server", () -> server.received("sdk/events").stream()
                    .anyMatch(e -> "WP_ADD_TAG_COMMAND".equals(e.optString("type"))));

            host.showAd();
            // A one-element array lets the await lambda keep the Intent it found.
            // getNextStartedActivity hands each started Intent out only once, so the check must
            // store it rather than call it twice.
            Intent[] next = new Intent[1];
            await("the interstitial", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // Robolectric does not launch an activity on startActivity; the test builds
            // InterstitialActivity itself from the captured Intent.
            Activity ad = Robolectric.buildActivity(InterstitialActivity.class, next[0]).setup().get();
            screen("interstitial", ad);
            // Clicks the interstitial's buttons (see clickFirstButton). The result is expected to
            // come back as onClick, which logs a line starting with "ad clicked".
            clickFirstButton(ad.getWindow().getDecorView());
            await("the ad click", () -> host.log.stream().anyMatch(l -> l.startsWith("ad clicked")));

            host.openLoyalty();
            await("the loyalty menu", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next[0]).setup().get();
            // loading_view turning GONE marks the home's data as loaded and shown.
            await("the loyalty home", () -> menu.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            // the countdowns tick once a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen("loyalty-home", menu);

            // Tapping the featured offer adds a RedeemDialogFragment to the menu's fragment
            // manager. The loop keeps the last such fragment whose view exists. The wait ends only
            // once its title_text_view has text, so a popup still empty is not captured.
            menu.findViewById(R.id.featured_view).performClick();
            DialogFragment[] popup = new DialogFragment[1];
            await("the featured offer's popup", () -> {
                for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RedeemDialogFragment && fragment.getView() != null) {
                        popup[0] = (DialogFragment) fragment;
                    }
                }
                return popup[0] != null && ((TextView) popup[0].getView().findViewById(R.id.title_text_view)).length() > 0;
            });
            // the popup's pictures come from the CDN after its texts
            Thread.sleep(500);
            // idle() runs whatever the background loads posted to the paused main looper during
            // the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog draws in its own window, which the activity's decor view does not
            // contain, so its decor view is captured instead.
            screen("offer-popup", popup[0].getDialog().getWindow().getDecorView());

            // next[0] still holds the loyalty menu's Intent from above; spendPointsAndQuest uses
            // it to build a second home later. The redeem callback registered there stays
            // registered for the next two walkthroughs.
            spendPointsAndQuest(host, server, next[0]);
            achievementsAndObjectives(menu);
            giftsScratchAndEarnPoints(host, server, menu);

            System.out.println("== host app was told:");
            host.log.forEach(l -> System.out.println("  " + l));
            // For each path, prints every message the server recorded, as its type and payload.
            for (String path : new String[]{"sdk/start", "sdk/events", "sdk/analytics", "ad/get", "ad/track"}) {
                System.out.println("== server received on " + path + ":");
                for (JSONObject message : server.received(path)) {
                    System.out.println("  " + message.optString("type") + " " + message.optJSONObject("payload"));
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Achievements and objectives, each opened from its card on the home with one item claimed,
     * handed out by the host app (its redeem callback is registered above).
     */
    static void achievementsAndObjectives(MainMenuActivity menu) throws Exception {
        // Each step reads the Intent the previous tap started, from the application's queue of
        // started activities.
        Intent[] next = new Intent[1];
        openCard(menu, "Achievements");
        await("the achievements screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        AchievementActivity achievements = Robolectric.buildActivity(AchievementActivity.class, next[0]).setup().get();
        // row only sees rows already laid out, so this wait also covers the list's binding.
        await("the achievements", () -> row(achievements, R.id.textview_achievement_item_title, "First steps") != null);
        pictures();
        screen("achievements", achievements);
        row(achievements, R.id.textview_achievement_item_title, "First steps").findViewById(R.id.button_progress_or_claim).performClick();
        await("the achievement's claim", () -> dialog(achievements, "Well done!") != null);
        pictures();
        screen("achievement-claimed", dialog(achievements, "Well done!").getDialog().getWindow().getDecorView());
        dialog(achievements, "Well done!").getView().findViewById(R.id.ok_button).performClick();
        // Once the claim is acknowledged, the "First steps" row leaving the list shows the list
        // was reloaded.
        await("the achievements reloaded", () -> row(achievements, R.id.textview_achievement_item_title, "First steps") == null);
        ((TabLayout) achievements.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab index 1 is expected to show the history, where the claimed achievement reappears
        // under the same title.
        await("the history", () -> row(achievements, R.id.textview_achievement_item_title, "First steps") != null);
        pictures();
        screen("achievements-history", achievements);

        openCard(menu, "Objectives");
        await("the objectives screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ObjectivesActivity objectives = Robolectric.buildActivity(ObjectivesActivity.class, next[0]).setup().get();
        await("the objectives", () -> row(objectives, R.id.objective_title, "Finish a level") != null);
        pictures();
        screen("objectives", objectives);
        row(objectives, R.id.objective_title, "Finish a level").findViewById(R.id.button_progress_or_claim).performClick();
        await("the objective's claim", () -> dialog(objectives, "Well done!") != null);
        pictures();
        screen("objective-claimed", dialog(objectives, "Well done!").getDialog().getWindow().getDecorView());
    }

    /** Taps the home's card with this title. */
    static void openCard(MainMenuActivity menu, String title) throws InterruptedException {
        // Holders exist only for laid-out positions, so each position is scrolled into view. The
        // main looper is idled so the RecyclerView lays it out, then the holder is looked up; it
        // can still be null and is skipped. The first card whose tactic_title matches is clicked;
        // if none matches, an AssertionError names the title.
        RecyclerView cards = menu.findViewById(R.id.offers_list);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
            if (card != null && title.equals(textOf(card.itemView.findViewById(R.id.tactic_title)))) {
                card.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("No card " + title);
    }

    /** The shown row whose title view (titleId) says title; null when there is none. */
    static View row(Activity screen, int titleId, String title) {
        // Only children attached to recycler_view are searched, not the whole adapter, and the
        // first match wins. A screen without recycler_view gives null rather than failing.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (title.equals(textOf(list.getChildAt(i).findViewById(titleId)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String textOf(View view) {
        // WPTextView is read through its text field and tested before TextView. Any other view, or
        // a null lookup result, gives null, which never equals a title.
        return view instanceof WPTextView ? ((WPTextView) view).text : view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * The home's scratch card (scratched, its reward redeemed), its earn points card, and a gift
     * screen opened with a code (its detail view's title), which redeems the code at once.
     */
    static void giftsScratchAndEarnPoints(HostActivity host, BackendServer server, MainMenuActivity menu) throws Exception {
        openCard(menu, "Scratch card");
        // Here the started Intent is read from the menu activity's shadow, not from the
        // application's.
        ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The scratch area's first child is the cover; it turning VISIBLE marks the card as ready
        // to scratch.
        View cover = ((ViewGroup) scratch.findViewById(R.id.scratch_area)).getChildAt(0);
        await("the scratch card", () -> cover.getVisibility() == View.VISIBLE);
        pictures();
        screen("scratch", scratch);
        wipe(cover);
        await("the scratch card's reward", () -> dialog(scratch, "Well done!") != null);
        pictures();
        screen("scratch-result", dialog(scratch, "Well done!").getDialog().getWindow().getDecorView());

        ((RecyclerView) menu.findViewById(R.id.how_to_list)).getChildAt(0).performClick();
        EarnPointsActivity earn = Robolectric.buildActivity(EarnPointsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        await("the ways to earn", () -> ((ViewGroup) earn.findViewById(R.id.earn_list)).getChildCount() > 0);
        pictures();
        screen("earn-points", earn);

        // A DetailView holding only the title "WELCOME50" is the code the gift screen redeems when
        // it opens.
        DetailView giftCode = JsonMapper.fromJson(DetailView.class, new JSONObject().put("title", "WELCOME50"));
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, GiftActivity.createIntent(host, giftCode)).setup().get();
        // The reward dialog is awaited before gift_list, and both are needed before the two
        // captures below.
        await("the gift code's reward", () -> dialog(gifts, "Well done!") != null);
        await("the gift packs", () -> gifts.findViewById(R.id.gift_list) != null);
        pictures();
        screen("gift-result", dialog(gifts, "Well done!").getDialog().getWindow().getDecorView());
        screen("gifts", gifts);
        // The balance is looked up by the "syrira_id" in the SDK's session handler.
        System.out.println("== points on the server: " + server.points(Syrira.getInstance().sSessionHandler.getString("syrira_id")));
    }

    /**
     * Spend points (the host opens it with the groups of its loyalty data), a reward group's
     * details and a redeemed reward the host hands out; then the home again, now featuring the
     * quest (the server shows it to players tagged "quester"), its quest map opening the quest's
     * details, and a step claimed.
     */
    static void spendPointsAndQuest(HostActivity host, BackendServer server, Intent homeIntent) throws Exception {
        Syrira syrira = Syrira.getInstance();
        // Logs the payout in host.log and reports the redemption as completed, so each redemption
        // is finished by the host.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) -> {
            host.log.add("hand out " + amount + " of " + redeemable.getSku());
            syrira.redemptionIsCompleted(true, redemptionId);
        });
        LoyaltyModel[] loyalty = new LoyaltyModel[1];
        // The result arrives asynchronously; the array carries the model out of the callback for
        // the await below. On error a line is logged and loyalty[0] stays null.
        syrira.getLoyalty("2", new ApiCallback<LoyaltyModel>() {
            public void onSuccess(LoyaltyModel model, NetworkResponse response) { loyalty[0] = model; }
            public void onError(NetworkResponse response) { host.log.add("loyalty data failed: " + response.statusCode); }
        });
        await("the loyalty data", () -> loyalty[0] != null);
        SpendPointsActivity spend = Robolectric.buildActivity(SpendPointsActivity.class,
                SpendPointsActivity.createIntent(host, loyalty[0].getSpendPoints())).setup().get();
        RecyclerView groups = spend.findViewById(R.id.recycler_view);
        // Exactly two reward groups are expected from the backend's data; the same holds for the
        // two rewards and three quest steps below.
        await("the reward groups", () -> groups.getChildCount() == 2);
        pictures();
        screen("spend-points", spend);

        groups.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        await("the reward group", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        RewardDetailsActivity details = Robolectric.buildActivity(RewardDetailsActivity.class, next[0]).setup().get();
        RecyclerView rewards = details.findViewById(R.id.recycler_view);
        await("the rewards", () -> rewards.getChildCount() == 2);
        pictures();
        screen("reward-details", details);

        // The first reward's CButton asks for confirmation in a dialog titled with the reward's
        // name, "Gems pouch"; its OK then leads to the "Well done!" dialog.
        rewards.getChildAt(0).findViewById(R.id.CButton).performClick();
        await("the confirm dialog", () -> dialog(details, "Gems pouch") != null);
        pictures();
        screen("reward-confirm", dialog(details, "Gems pouch").getDialog().getWindow().getDecorView());
        dialog(details, "Gems pouch").getView().findViewById(R.id.ok_button).performClick();
        await("the redeemed reward", () -> dialog(details, "Well done!") != null);
        pictures();
        screen("reward-redeemed", dialog(details, "Well done!").getDialog().getWindow().getDecorView());
        dialog(details, "Well done!").getView().findViewById(R.id.ok_button).performClick();
        // The spaces around 0 demand a standalone zero: a text with " 0 " matches, while "100 " or
        // " 10 " does not.
        await("the new balance", () -> ((WPTextView) details.findViewById(R.id.points_textView)).text.contains(" 0 "));
        screen("reward-details-after", details);

        // The rebuilt home is created only after the server has the "quester" tag, so its request
        // already reflects the tag.
        syrira.addTag("quester");
        await("the tag on the server", () -> server.received("sdk/events").stream()
                .anyMatch(e -> "quester".equals(e.optJSONObject("payload").optString("tag"))));
        // A second MainMenuActivity is built from the home Intent kept by run.
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, homeIntent).setup().get();
        // space_new may not be in the layout until the quest fragment is inflated, hence the null
        // check before reading its visibility.
        await("the quest map", () -> home.findViewById(R.id.space_new) != null
                && home.findViewById(R.id.space_new).getVisibility() == View.VISIBLE);
        pictures();
        screen("loyalty-home-quest", home);
        // a tap on the map's first stage
        ((MainMenuQuestFragment) home.getSupportFragmentManager().findFragmentById(R.id.featured_container))
                .onNodeClicked(0, "offer-quest", 0, "GROUPS");
        await("the quest", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        QuestDetailsActivity quest = Robolectric.buildActivity(QuestDetailsActivity.class, next[0]).setup().get();
        RecyclerView steps = quest.findViewById(R.id.recycler_view);
        await("the quest's steps", () -> steps.getChildCount() == 3);
        pictures();
        screen("quest-details", quest);

        // The second of the three steps is claimed; its quest_step_claimed marker becoming VISIBLE
        // after OK shows the list was rebound with the claim.
        steps.getChildAt(1).findViewById(R.id.CButton).performClick();
        await("the step's claim", () -> dialog(quest, "Well done!") != null);
        pictures();
        screen("quest-claim", dialog(quest, "Well done!").getDialog().getWindow().getDecorView());
        dialog(quest, "Well done!").getView().findViewById(R.id.ok_button).performClick();
        await("the claimed step", () -> steps.getChildCount() == 3
                && steps.getChildAt(1).findViewById(R.id.quest_step_claimed).getVisibility() == View.VISIBLE);
        pictures();
        screen("quest-details-after", quest);
        System.out.println("== points on the server: " + server.points(syrira.sSessionHandler.getString("syrira_id")));
    }

    /** The screen's dialog with this title, once it shows; null before. */
    static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String title) {
        // Only a RedeemDialogFragment that has a view, is visible and whose title_text_view equals
        // the title counts. The first such fragment is returned, and contentEquals compares the
        // CharSequence without converting it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RedeemDialogFragment && fragment.getView() != null && fragment.isVisible()
                    && title.contentEquals(((TextView) fragment.getView().findViewById(R.id.title_text_view)).getText())) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The pictures come from the CDN after the texts. */
    static void pictures() throws InterruptedException {
        // The 500 ms is real wall-clock time for the background loads; idle() then runs on the
        // main looper what they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger wiping a scratch card's cover, row by row. */
    static void wipe(View cover) {
        long time = SystemClock.uptimeMillis();
        // Rows fall at height/8 and then every height/4. For a 400 px cover that is y = 50, 150,
        // 250, 350, four strokes. Each stroke moves from x = 1 in steps of width/8, so an 800 px
        // cover gives moves at 1, 101, …, 701, then lifts at width − 1. A cover of height 0 sends
        // no events.
        for (float y = cover.getHeight() / 8f; y < cover.getHeight(); y += cover.getHeight() / 4f) {
            // All events share one down and event time taken once; the cover receives them in
            // DOWN, MOVE…, UP order per row.
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
            for (float x = 1; x < cover.getWidth(); x += cover.getWidth() / 8f) {
                cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cover.getWidth() - 1, y, 0));
        }
    }

    /**
     * Depth-first over the tree, every Button found is clicked; the walk does not stop after the
     * first.
     */
    static void clickFirstButton(View view) {
        if (view instanceof Button) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickFirstButton(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Prints the screen's texts and saves its picture as target/screen-NAME.png.
     */
    static void screen(String name, Activity activity) throws Exception {
        screen(name, activity.getWindow().getDecorView());
    }

    static void screen(String name, View root) throws Exception {
        System.out.println("== screen " + name + ":");
        printTexts(root);
        // The view must already be laid out: createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory; FileOutputStream does not create target/ if
        // it is missing. The quality 100 has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        // A text is printed only if the text view itself is VISIBLE and non-empty. ViewGroups are
        // descended into whatever their own visibility.
        if (view instanceof WPTextView && view.getVisibility() == View.VISIBLE && !((WPTextView) view).text.isEmpty()) {
            System.out.println("  \"" + ((WPTextView) view).text + "\"");
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
