/*
 * Drives a scratch-card screen. loadScratch fires two requests whose callbacks fill scratch and
 * detailView; once both have arrived, combinedData merges them into one map, publishes it and
 * clears loading. After scratching, onScratchFinished reads the stored Scratch and either posts
 * noReward or posts redeemStarted and starts redemption through ScratchRedemption; its start
 * listener and this class's success and failure post to redemptionResult. The public painting
 * lists are plain containers released in onCleared. MutableLiveData.setValue, used throughout,
 * must run on the main thread.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.PaintingWrapper;
import com.syrira.syriraSDK.loyalty.redemption.ScratchRedemption;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ScratchViewModel extends ViewModel implements RedemptionCompleteResultListener {
    /**
     * Count of sources combinedData waits for, set to 2 to match the two addSource calls.
     */
    private final int requiredSources;
    public int scratchCount;
    private final ScratchRedemption redemptionHandler;
    final SyriraApi apiClient;

    /**
     * Holds "dt" mapped to the DetailView and "sv" mapped to the Scratch.
     */
    final MediatorLiveData<HashMap<String, Object>> combinedData;
    final MutableLiveData<DetailView> detailView;

    final MutableLiveData<Scratch> scratch;

    /**
     * First element is "completed_reward", "completed_points" or "failed"; the NetworkResponse is null
     * for "completed_points".
     */
    final SingleLiveEvent<Pair<String, NetworkResponse>> redemptionResult;
    /**
     * Set true by loadScratch and false when both sources arrive or when a request or its parsing
     * fails.
     */
    final SingleLiveEvent<Boolean> loading;
    final SingleLiveEvent<Boolean> redeemStarted;
    /**
     * Posted when the scratched card has no reward or has a status that does not win.
     */
    final SingleLiveEvent<Boolean> noReward;

    //for scratch paintings
    public List<PaintingWrapper> paintings;
    public List<Rect> rects;
    public List<Bitmap> bitmaps;
    public List<Pair<Integer, Rect>> indexedRects;
    public HashMap<Integer, Integer> indexMap;

    public ScratchViewModel(SyriraApi apiClient) {
        this.requiredSources = 2;
        this.apiClient = apiClient;
        combinedData = new MediatorLiveData();
        detailView = new MutableLiveData();
        scratch = new MutableLiveData<>();
        redemptionResult = new SingleLiveEvent<>();
        loading = new SingleLiveEvent<>();
        redeemStarted = new SingleLiveEvent<>();
        noReward = new SingleLiveEvent<>();
        redemptionHandler = new ScratchRedemption(this, apiClient);

        paintings = new ArrayList<>();
        rects = new ArrayList<>();
        bitmaps = new ArrayList<>();
        indexedRects = new ArrayList<>();
        indexMap = new HashMap<>();

        // counter and sourceMap are shared by both lambdas and never reset, so only the first two
        // arrivals publish; later values update the map but neither republish nor clear loading.
        AtomicInteger counter = new AtomicInteger();
        HashMap<String, Object> sourceMap = new HashMap<>();
        // MediatorLiveData only forwards source changes while it has an active observer, so these
        // lambdas run only once combinedData is observed.
        combinedData.addSource(detailView, dv -> onDetailViewLoaded(sourceMap, counter, dv));
        combinedData.addSource(scratch, sv -> onScratchLoaded(sourceMap, counter, sv));
    }

    //both sources are collected in one map, which is published once both have arrived
    private void onDetailViewLoaded(HashMap map, AtomicInteger atomicInteger, DetailView detailView) {
        map.put("dt", detailView);
        // Only the second arrival publishes; if one source never emits, its callback clears
        // loading on a failed request or an unreadable response.
        if (atomicInteger.incrementAndGet() == requiredSources) {
            loading.setValue(false);
            combinedData.setValue(map);
        }
    }

    /**
     * Same step as onDetailViewLoaded, storing the Scratch under "sv"; either source may arrive
     * first.
     */
    private void onScratchLoaded(HashMap map, AtomicInteger atomicInteger, Scratch scratchView) {
        map.put("sv", scratchView);
        if (atomicInteger.incrementAndGet() == requiredSources) {
            loading.setValue(false);
            combinedData.setValue(map);
        }
    }

    @Override
    protected void onCleared() {
        redemptionHandler.clearCompleteListener();
        // The painting lists are dropped with the view model, so any read after onCleared gets
        // null.
        paintings = null;
        rects = null;
        bitmaps = null;
        indexedRects = null;
        indexMap = null;
        super.onCleared();
    }

    @Override
    public void success(JSONObject awards) {
        // The awards are wrapped in a 200 response so observers read both reward and failure
        // results as a NetworkResponse.
        redemptionResult.setValue(new Pair<>("completed_reward", new NetworkResponse(HttpURLConnection.HTTP_OK, awards.toString())));
    }

    private static boolean isWinningStatus(String status) {
        // A "pending" card counts as a win, so it also starts redemption.
        return (status.equals("win") || status.equals("pending"));
    }

    @Override
    public void failure(NetworkResponse result) {
        // Status 555 also tells the start-config callback, if one is registered, that the config
        // expired before the failure is posted.
        if (result.statusCode == 555) {
            StartConfigCallback callback = Syrira.getInstance().getStartConfigCallback();
            if (callback != null)
                callback.onConfigExpired();
        }
        redemptionResult.setValue(new Pair<>("failed", result));
    }

    private void redeem(String rewardId, String redeemFrom) {
        redemptionHandler.startScratch(rewardId, redeemFrom, new RedemptionStartResultListener() {
            @Override
            public final void success(Object loyTrans) {
                LoyTransaction transaction = (LoyTransaction) loyTrans;
                // Only a "complete" status posts a result here; any other status posts nothing
                // from this listener.
                if (transaction.getRedeem().getRedemption().getStatus().equals("complete")) {
                    redemptionResult.setValue(new Pair<>("completed_points", null));
                }
            }
            @Override
            public final void failure(NetworkResponse result) {
                redemptionResult.setValue(new Pair<>("failed", result));
            }
        });
    }

    /**
     * Asks for the card's outcome and its detail view; combinedData publishes once both are in.
     */
    public final void loadScratch(String offerId) {
        loading.setValue(true);
        // Both requests go out together; the shared counter makes their arrival order irrelevant.
        apiClient.viewScratch(offerId, new ScratchCallback(this));
        apiClient.viewDetails(offerId, "SCRATCH", new DetailViewCallback(this));
    }

    /**
     * Tells the server the card's new status, such as "completed" once it is scratched.
     */
    public final void statusUpdate(String offerId, String status) {
        apiClient.updateScratchStatus(offerId, status);
    }

    public final void onScratchFinished() {
        // Does nothing until the scratch response has been stored.
        if (scratch.getValue() == null) {
            return;
        }
        Scratch scratchView = scratch.getValue();
        // E.g. no reward gives noReward; a reward with "win" or "pending" gives redeemStarted and
        // then redemption; a reward with any other status gives noReward.
        if (scratchView.getReward() == null) {
            noReward.setValue(true);
        } else if (isWinningStatus(scratchView.getStatus())) {
            redeemStarted.setValue(true);
            redeem(scratchView.getReward().getRewardId(), "Scratch");
        } else {
            noReward.setValue(true);
        }
    }
}
