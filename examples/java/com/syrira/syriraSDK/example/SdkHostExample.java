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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.IAdListener;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.interstitial.ui.InterstitialActivity;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.gifts.GiftActivity;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.utils.json.JsonMapper;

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
        final List<String> log = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Syrira syrira = Syrira.getInstance();
            syrira.setStartListener(this);
            syrira.startSession(this, "demo-app-token", Locale.US, "demo-player");
            syrira.trackFirstRun();
            syrira.trackOpen();
        }

        void play() {
            Syrira.getInstance().trackAction("LEVEL_COMPLETE", null);
            Syrira.getInstance().addTag("vip");
        }

        void openLoyalty() {
            // the loyalty icon is shown, then tapped
            Syrira.getInstance().trackLoyIconDisplay("host_menu");
            Syrira.getInstance().showLoyaltyView("host_menu");
        }

        void showAd() {
            Syrira.getInstance().showAd(new IAppOptions() {
                public boolean isImage() { return false; }
                public boolean isHtml() { return false; }
                public String getAdType() { return "interstitial"; }
                public String getTag() { return ""; }
            }, this);
        }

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
        SdkTestHost.resetSdk();
        BackendServer server = SdkTestHost.startBackend();
        try {
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            await("the session", () -> !host.log.isEmpty());
            host.play();
            await("the events on the server", () -> server.received("sdk/events").stream()
                    .anyMatch(e -> "WP_ADD_TAG_COMMAND".equals(e.optString("type"))));

            host.showAd();
            Intent[] next = new Intent[1];
            await("the interstitial", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            Activity ad = Robolectric.buildActivity(InterstitialActivity.class, next[0]).setup().get();
            screen("interstitial", ad);
            clickFirstButton(ad.getWindow().getDecorView());
            await("the ad click", () -> host.log.stream().anyMatch(l -> l.startsWith("ad clicked")));

            host.openLoyalty();
            await("the loyalty menu", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next[0]).setup().get();
            await("the loyalty home", () -> menu.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            // the countdowns tick once a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen("loyalty-home", menu);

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
            shadowOf(Looper.getMainLooper()).idle();
            screen("offer-popup", popup[0].getDialog().getWindow().getDecorView());

            // gifts, scratch card and earn points (issue 6/7)
            ((RecyclerView) menu.findViewById(R.id.offers_list)).getChildAt(1).performClick();
            ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            View cover = ((ViewGroup) scratch.findViewById(R.id.scratch_area)).getChildAt(0);
            await("the scratch card", () -> cover.getVisibility() == View.VISIBLE);
            screen("scratch", scratch);
            wipe(cover);
            await("the scratch card's reward", () -> resultDialog(scratch) != null);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            screen("scratch-result", resultDialog(scratch).getDialog().getWindow().getDecorView());

            ((RecyclerView) menu.findViewById(R.id.how_to_list)).getChildAt(0).performClick();
            EarnPointsActivity earn = Robolectric.buildActivity(EarnPointsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            await("the ways to earn", () -> ((ViewGroup) earn.findViewById(R.id.earn_list)).getChildCount() > 0);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            screen("earn-points", earn);

            // a gift screen opened with a code (its detail view's title) redeems it at once
            DetailView giftCode = JsonMapper.fromJson(DetailView.class, new JSONObject().put("title", "WELCOME50"));
            GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, GiftActivity.createIntent(host, giftCode)).setup().get();
            await("the gift code's reward", () -> resultDialog(gifts) != null);
            await("the gift packs", () -> gifts.findViewById(R.id.gift_list) != null);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            screen("gift-result", resultDialog(gifts).getDialog().getWindow().getDecorView());
            screen("gifts", gifts);
            System.out.println("== points on the server: " + server.points(Syrira.getInstance().sSessionHandler.getString("syrira_id")));

            System.out.println("== host app was told:");
            host.log.forEach(l -> System.out.println("  " + l));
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

    /** The result dialog a loyalty screen shows, once its texts are in; null before. */
    static DialogFragment resultDialog(AppCompatActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RedeemDialogFragment && fragment.getView() != null
                    && ((TextView) fragment.getView().findViewById(R.id.title_text_view)).length() > 0) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** A finger wiping a scratch card's cover, row by row. */
    static void wipe(View cover) {
        long time = SystemClock.uptimeMillis();
        for (float y = cover.getHeight() / 8f; y < cover.getHeight(); y += cover.getHeight() / 4f) {
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
            for (float x = 1; x < cover.getWidth(); x += cover.getWidth() / 8f) {
                cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cover.getWidth() - 1, y, 0));
        }
    }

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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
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
