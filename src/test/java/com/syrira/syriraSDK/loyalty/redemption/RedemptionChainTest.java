/*
 * Runs a reward claim end to end against a local BackendServer. setUp resets the SDK, starts the
 * backend and a session for player-1, and tracks one LEVEL_COMPLETE, then waits until the server
 * shows 100 points. Each claim uses a fresh RewardRedemption whose start and completion listeners
 * append short strings to results. The tests check both the order of those strings and the
 * server's point balance.
 */
package com.syrira.syriraSDK.loyalty.redemption;

import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A claim's way through the SDK, the host app and the backend: start, hand-out, completion.
 */
@RunWith(RobolectricTestRunner.class)
public class RedemptionChainTest {
    private BackendServer server;
    private Syrira syrira;
    private String syriraId;
    /**
     * Both the start listener and the completion listener write to this ordered log, and the
     * awaits count its entries to know when a step is done.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
        // The backend's id for the session, used to ask the server for the player's points.
        syriraId = syrira.sSessionHandler.getString("syrira_id");
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points", () -> server.points(syriraId) == 100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A completion reports "completed <status>" on success or "not completed <HTTP code>" on
     * failure.
     */
    private RewardRedemption redemption() {
        return new RewardRedemption(new RedemptionCompleteResultListener() {
            public void success(JSONObject result) { results.add("completed " + result.optString("status")); }
            public void failure(NetworkResponse response) { results.add("not completed " + response.statusCode); }
        }, syrira.networkManager);
    }

    private RedemptionStartResultListener<LoyTransaction> started() {
        return new RedemptionStartResultListener<LoyTransaction>() {
            public void success(LoyTransaction transaction) {
                // The regex pulls the price out of the transaction's toString, so
                // "...price='100'..." becomes " for 100". If no price is found, replaceAll leaves
                // the whole text in place.
                results.add("started " + transaction.getRedeem().getRedemption().getStatus()
                        + transaction.toString().replaceAll("(?s).*price='([^']*)'.*", " for $1"));
            }
            public void failure(NetworkResponse response) { results.add("refused " + response.statusCode + " " + response.getErrorMessage()); }
        };
    }

    @Test
    public void aClaimIsHandedOutByTheHostAndCompletedOnce() throws Exception {
        // The host hands out only the gems_small SKU and reports any other redeemable as not
        // delivered.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) ->
                syrira.redemptionIsCompleted(redeemable.getSku().equals("gems_small"), redemptionId));

        redemption().startReward("reward-gems-small", started());
        await("the completion", () -> results.size() == 2);
        assertEquals("[started pending for 100, completed complete]", results.toString());
        // The 100 earned points minus the 100 price leaves 0.
        assertEquals(0, server.points(syriraId));

        // Claiming the same reward a second time has to be refused with 409.
        redemption().startReward("reward-gems-small", started());
        await("the refusal", () -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).startsWith("refused 409"));
    }

    @Test
    public void aClaimTheUserCannotAffordIsRefusedWithTheServersTexts() throws Exception {
        redemption().startReward("reward-gems-large", started());
        await("the refusal", () -> !results.isEmpty());

        assertTrue(results.get(0), results.get(0).startsWith("refused 402"));
        // The server's own message text must reach the listener unchanged, and the balance stays
        // at 100.
        assertTrue(results.get(0), results.get(0).contains("You need 4900 more points for this."));
        assertEquals(100, server.points(syriraId));
    }
}
