/*
 * Runs the SDK end to end as a host app would, against BackendServer, a local server whose
 * received(path) lists the JSON bodies posted to each endpoint. Each test resets the SDK's
 * singletons, starts a fresh server and starts a session. It then waits with SdkTestHost.await,
 * which idles the main looper, until the server or a listener shows the effect. Some tests change
 * the SDK's surroundings: connectivity through Robolectric shadows, ServerUrls.cdnBaseUrl, or
 * networkManager replaced by a dynamic proxy. Where nothing should happen, a test sleeps briefly
 * and idles once instead of awaiting.
 */
package com.syrira.syriraSDK;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.IAdListener;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.interstitial.ui.InterstitialActivity;
import com.syrira.syriraSDK.loyalty.model.iad.IAdModel;
import com.syrira.syriraSDK.loyalty.model.redeemable.RedeemableModel;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.sound.loader.cache.SoundDiskCache;
import com.syrira.syriraSDK.utils.ServerUrls;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The SDK as a host app drives it (jobs A1-A8), against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SyriraSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;
    /**
     * Start outcomes are recorded as "ok" or "failed: " plus the message, and start() waits until
     * this list is non-empty.
     */
    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset must come before getInstance, so this test gets a new Syrira instead of one
        // bound to an earlier test's application.
        SdkTestHost.resetSdk();
        // This also points ServerUrls at the new server, so it has to run before any session
        // starts.
        server = SdkTestHost.startBackend();
        syrira = Syrira.getInstance();
        syrira.setStartListener(new StartListener() {
            @Override
            public void onStartSuccess() {
                started.add("ok");
            }

            @Override
            public void onStartFailed(String message) {
                started.add("failed: " + message);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String token) throws Exception {
        // Tests that depend on the user pass their own name, such as quiet-user or blocked-user.
        start(token, "player-1");
    }

    private void start(String token, String username) throws Exception {
        syrira.startSession(app, token, Locale.US, username);
        // The wait ends on either outcome, so a refused token returns here too.
        await("the start handshake", () -> !started.isEmpty());
    }

    /**
     * Counts the events of one type among all bodies posted to sdk/events; optString gives "" for
     * an event without a type, so such events never match.
     */
    private long received(String type) {
        return server.received("sdk/events").stream().filter(e -> type.equals(e.optString("type"))).count();
    }

    @Test
    public void startStoresTheIdsAndTellsTheStartListener() throws Exception {
        start(TOKEN);

        assertEquals(Collections.singletonList("ok"), started);
        // The id from the start reply is stored in the session handler and then repeated in the
        // header of later messages.
        String syriraId = syrira.sSessionHandler.getString("syrira_id");
        assertNotNull(syriraId);
        assertEquals(syriraId, syrira.getMessageHeader().getString("syriraId"));
        // The username is expected in the header of the first start request.
        assertEquals("player-1", server.received("sdk/start").get(0).getJSONObject("header").getString("username"));
        // The loyalty sounds the server names are fetched into the cache SoundPlayer plays from.
        File sound = new File(new SoundDiskCache(app).getPath("claim.ogg"));
        // The sound file is written asynchronously, so the test waits for it instead of checking
        // once.
        await("the sounds", sound::exists);
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        start("no-such-token");

        // The server's 401 is expected to show up in the listener's message, and no id is stored.
        assertTrue(started.get(0), started.get(0).startsWith("failed") && started.get(0).contains("401"));
        assertEquals(null, syrira.sSessionHandler.getString("syrira_id"));
    }

    @Test
    public void trackedEventsReachTheServerButExcludedOnesDoNot() throws Exception {
        start(TOKEN, "quiet-user");
        syrira.trackAction("SHOP_OPEN", null);
        syrira.trackAction("LEVEL_COMPLETE", new JSONObject("{\"level\": 3, \"boss\": true}"));
        syrira.trackStoreExit("shop");
        // The action arriving shows that the batch was sent, and the tag awaited afterwards shows
        // that later events still pass while WP_STORE_EXIT_EVENT never arrives.
        await("the action on the server", () -> received("INAPP_ACTION") == 1);

        syrira.addTag("vip");
        await("the tag on the server", () -> received("WP_ADD_TAG_COMMAND") == 1);
        assertEquals(0, received("WP_STORE_EXIT_EVENT"));
        assertEquals(1, received("INAPP_ACTION"));
        JSONObject data = event("INAPP_ACTION").getJSONObject("payload").getJSONObject("data");
        // The number and boolean keep their JSON types in the payload's data.
        assertEquals(3, data.get("level"));
        assertEquals(true, data.get("boss"));
    }

    private JSONObject event(String type) {
        // Throws if no such event was received, so callers use it only after waiting for that
        // type.
        return server.received("sdk/events").stream().filter(e -> type.equals(e.optString("type"))).findFirst().get();
    }

    @Test
    public void aHostWithoutMetaDataAndALongTokenStillReachTheServer() throws Exception {
        // Removes the host's manifest meta-data entirely, so the SDK finds no keys there at all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // This token is long enough that its Base64 form exceeds one 76-character MIME line; the
        // request must still arrive and be answered with 401.
        start("an-unknown-token-long-enough-for-its-base64-to-pass-one-mime-line");

        assertTrue(started.get(0), started.get(0).startsWith("failed") && started.get(0).contains("401"));
    }

    @Test
    public void foregroundTimeIsReportedInSecondsAndAQuickReturnIsNoNewForeground() throws Exception {
        start(TOKEN);
        List<String> moves = new ArrayList<>();
        // Records every foreground and background change the monitor reports.
        ActivityMonitor.getInstance().addListener(new ActivityMonitor.ActivityListenerAdapter() {
            @Override public void onForeground() { moves.add("foreground"); }
            @Override public void onBackground() { moves.add("background"); }
        });
        // setup drives the activity to resumed, which brings the app to the foreground.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Recreated, as on rotation: back before the background delay ends.
        host.recreate();
        // Twenty seconds of looper time pass while the activity is in the foreground, and this is
        // the duration TIME_SPENT must report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After stop, one more second of looper time passes before the background is checked.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only one foreground is expected, so the recreation must not add a background/foreground
        // pair.
        assertEquals(Arrays.asList("foreground", "background"), moves);
        await("the time on the server", () -> received("TIME_SPENT") == 1);
        // The duration is sent as a string of whole seconds.
        assertEquals("20", event("TIME_SPENT").getJSONObject("payload").getString("timeSpent"));
    }

    @Test
    public void aSavedSoundsStreamIsClosed() throws Exception {
        boolean[] closed = new boolean[1];
        // The subclass records close(), and the check is awaited because saving may finish on
        // another thread.
        new SoundDiskCache(app).save("test.ogg", new ByteArrayInputStream(new byte[]{1, 2}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        await("the stream closed", () -> closed[0]);
    }

    @Test
    public void aUserTheServerLocksSendsNothing() throws Exception {
        start(TOKEN, "blocked-user");
        syrira.trackAction("LEVEL_COMPLETE", null);
        syrira.trackOpen();
        // An absence cannot be awaited, so the test sleeps a fixed 300 ms and idles once before
        // checking that nothing arrived.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The server's answer for this user is expected to have set lockSDK.
        assertTrue(syrira.lockSDK);
        assertEquals(0, server.received("sdk/events").size());
    }

    @Test
    public void anEventTrackedOfflineIsSentOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK sees itself as offline from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(TOKEN);
        syrira.trackAction("LEVEL_COMPLETE", null);
        syrira.addTag("offline");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While offline, the action is held instead of sent.
        assertEquals(0, received("INAPP_ACTION"));

        // Tells each registered callback that a network is available, as the platform would on
        // reconnect.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // A new event after reconnecting, which must arrive together with the held action.
        syrira.trackOpen();
        await("the offline action on the server", () -> received("INAPP_ACTION") == 1 && received("OPEN") == 1);
    }

    @Test
    public void aQueryReplyReachesItsListener() throws Exception {
        start(TOKEN);
        List<JSONObject> replies = new ArrayList<>();
        syrira.queryPointsForEvent("LEVEL_COMPLETE", null, new JSONEventListener() {
            @Override
            public void onSuccess(JSONObject json) {
                replies.add(json);
            }

            @Override
            public void onError() {
            }
        });
        await("the query's reply", () -> !replies.isEmpty());
        // The server answers a LEVEL_COMPLETE query with 100 points.
        assertEquals(100, replies.get(0).getInt("points"));
    }

    @Test
    public void skusMapThroughTheActivePricingTests() throws Exception {
        // Before any session, an SKU maps to itself.
        assertEquals("gems_small", syrira.getSkus(Collections.singletonList("gems_small")).get("gems_small"));
        start(TOKEN);

        // Pricing tests arrive after start, and from then on gems_small maps to its test variant;
        // an SKU without a test keeps its own name.
        await("the pricing tests", () -> "gems_small_test_b".equals(
                syrira.getSkus(Collections.singletonList("gems_small")).get("gems_small")));
        assertEquals("coins_big", syrira.getSkus(Collections.singletonList("coins_big")).get("coins_big"));

        syrira.trackOpen();
        await("the pricing events on the server", () -> received("OPEN") == 1);
        // The assignment to the active test is reported exactly once, found by the action in each
        // event's payload.
        assertEquals("one assignment for the active test", 1, server.received("sdk/events").stream()
                .filter(e -> "DPT_ASSIGN".equals(e.optJSONObject("payload").optString("action"))).count());
    }

    @Test
    public void theRedeemHandshakeCompletesOrTimesOut() throws Exception {
        start(TOKEN);
        List<String> handedOut = new ArrayList<>();
        List<String> completed = new ArrayList<>();
        // Entries look like "gems_small x250", built from the redeemable's SKU and the amount.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) -> handedOut.add(redeemable.getSku() + " x" + amount));
        syrira.registerRedemptionCallback((success, redemptionId, transaction) -> completed.add(redemptionId + ":" + success));

        // Handing out the reward calls the redeem callback before returning, so no await is
        // needed.
        syrira.setRewardInProgress(transaction("red-1"));
        assertEquals(Collections.singletonList("gems_small x250"), handedOut);
        // Confirming with the same redemption id reports success at once.
        syrira.redemptionIsCompleted(true, "red-1");
        assertEquals(Collections.singletonList("red-1:true"), completed);

        // red-2 is never confirmed, so the redemption callback must eventually receive false.
        syrira.setRewardInProgress(transaction("red-2"));
        long begin = System.currentTimeMillis();
        await("the timeout", () -> completed.size() == 2);
        assertEquals("red-2:false", completed.get(1));
        // The timeout must exceed 6 seconds, and await's own 10-second limit bounds it from above.
        assertTrue(System.currentTimeMillis() - begin > 6000);
    }

    private static LoyTransaction transaction(String redemptionId) throws Exception {
        // Builds, through JsonMapper, the shape the server sends: a pending redemption and a
        // reward of 250 of gems_small.
        RedeemableModel redeem = JsonMapper.fromJson(RedeemableModel.class, new JSONObject(
                "{\"redemption\": {\"id\": \"" + redemptionId + "\", \"status\": \"pending\"},"
                        + "\"reward\": {\"_id\": \"r1\", \"amount\": 250, \"redeemable\": {\"sku\": \"gems_small\"}}}"));
        return new LoyTransaction().setType("LOY_REWARD").setRedeem(redeem);
    }

    private List<String> showAd() {
        // Listener events are recorded in order, with failures and clicks carrying their message
        // or action.
        List<String> events = new ArrayList<>();
        syrira.showAd(new IAppOptions() {
            // Plain interstitial options: neither image nor HTML, and an empty tag.
            public boolean isImage() { return false; }
            public boolean isHtml() { return false; }
            public String getAdType() { return "interstitial"; }
            public String getTag() { return ""; }
        }, new IAdListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onFailed(String message) { events.add("failed " + message); }
            public void onOpened() { events.add("opened"); }
            public void onClick(String action) { events.add("click " + action); }
            public void onClosed() { events.add("closed"); }
        });
        return events;
    }

    @Test
    public void showAdOpensTheInterstitialAndItsClickReachesTheListenerAndTheServer() throws Exception {
        start(TOKEN);
        List<String> events = showAd();
        Intent[] shown = new Intent[1];
        // The assignment inside the lambda keeps the Intent, because getNextStartedActivity hands
        // each started Intent out only once.
        await("the interstitial", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InterstitialActivity.class.getName(), shown[0].getComponent().getClassName());

        // Robolectric does not launch started activities by itself, so the test builds
        // InterstitialActivity from the captured Intent.
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, shown[0]).setup().get();
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        // The interstitial's layout is expected as a FrameLayout, the content root's first child,
        // with a Button directly inside it.
        Button action = findButton((FrameLayout) root.getChildAt(0));
        action.performClick();
        // The click is tracked through ad/track with the action BTN_CLICKED.
        await("the click on the server", () -> server.received("ad/track").stream()
                .anyMatch(e -> "BTN_CLICKED".equals(e.optJSONObject("payload").optString("action"))));
        assertEquals("loaded", events.get(0));
        // The listener gets the click together with the button's action, open_store.
        assertTrue(events.toString(), events.contains("opened") && events.contains("click open_store"));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("failed")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAdThatCannotBeShownFails() throws Exception {
        // The NATIVE graphics mode makes Robolectric decode bitmaps for real, so the final case, a
        // body that is no image, fails in decoding.
        start(TOKEN);
        // An ad reply without its payload.
        SyriraApi api = syrira.networkManager;
        // Every call except fetchAd goes to the real API, while fetchAd answers at once with an
        // IAdModel mapped from an empty object.
        syrira.networkManager = (SyriraApi) Proxy.newProxyInstance(SyriraApi.class.getClassLoader(), new Class<?>[]{SyriraApi.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("fetchAd")) {
                        return method.invoke(api, args);
                    }
                    ((ApiCallback<Object>) args[1]).onSuccess(JsonMapper.fromJson(IAdModel.class, new JSONObject("{}")), new NetworkResponse(200, "{}"));
                    return null;
                });
        List<String> empty = showAd();
        await("the empty ad's failure", () -> empty.contains("failed Interstitial Content is null"));
        // The real API is restored for the two image cases that follow.
        syrira.networkManager = api;

        // The ad's images can't be fetched.
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket leaves a port that nothing listens on, so each image download gets
        // its connection refused.
        closed.close();
        ServerUrls.cdnBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        List<String> events = showAd();
        await("the failure", () -> events.contains("failed Error downloading Ad Image"));

        // A CDN that answers an image's address with what is no image.
        ServerUrls.cdnBaseUrl = server.cdnUrl() + "sounds/claim.ogg?";
        // With the base URL ending in "?", the image path becomes a query string, and the server
        // answers with the sound file.
        List<String> undecodable = showAd();
        await("the second failure", () -> undecodable.contains("failed Error downloading Ad Image"));
    }

    private static Button findButton(FrameLayout layout) {
        // Only direct children are searched, and the first Button found is returned.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                return (Button) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no button");
    }
}
