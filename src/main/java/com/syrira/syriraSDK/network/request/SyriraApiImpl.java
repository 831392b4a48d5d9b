/*
 * Turns each SyriraApi call into one sendRequest call or hands it to the Syrira singleton.
 * Endpoints are paths relative to the base URL given at construction. A response model class
 * (LoyaltyModel, IAdModel or RedeemableModel) is passed only for fetchLoyaltyV2,
 * fetchLoyaltyItems, fetchAd and startRedeemable, so only there do ApiCallback listeners get a
 * parsed model.
 */
package com.syrira.syriraSDK.network.request;

import android.net.Uri;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.NotificationCallback;
import com.syrira.syriraSDK.config.AdRecord;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.core.network.request.http.HttpMethod;
import com.syrira.syriraSDK.loyalty.model.iad.IAdModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.redeemable.RedeemableModel;
import com.syrira.syriraSDK.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Maps each API call onto an endpoint, an HTTP method and an optional response model. Several
 * calls are passed to Syrira instead of sending a request here.
 */
public final class SyriraApiImpl extends RequestSender implements SyriraApi {

  /**
   * url becomes the base URL of every request; deviceIdentity must be non-null before the
   * notification calls, which read installationId from it.
   */
  public SyriraApiImpl(String url, DeviceIdentity deviceIdentity, AdRecord appInfo) {
    super(url, deviceIdentity, appInfo);
  }

  @Override public void fetchLoyaltyTheme(EventListener<?> cb) {
    sendRequest(null, "sdk/loyalty/theme", null, null, HttpMethod.GET, cb);
  }

  @Override public void trackAd(Object request) {
    // Sent with no listener, so the response is only logged, though status 555 still triggers
    // onConfigExpired.
    sendRequest(null, "ad/track", request, null, HttpMethod.POST, null);
  }

  @Override public void startSdk(Object request, EventListener<?> cb) {
    sendRequest(null, "sdk/start", request, null, HttpMethod.POST, cb);
  }

  @Override public void viewQuestDetails(String questId, int groupIndex, EventListener<?> cb) {
    // Delegates to Syrira; no request is built by this class.
    Syrira.getInstance().viewQuestDetailsRequest(questId, groupIndex, cb);

  }

  @Override public void viewScratch(String scratchId, EventListener<?> cb) {
    Syrira.getInstance().viewScratchRequest(scratchId, cb);
  }

  /**
   * The notification id is sent in the "id" field of the single entry, with a null type and kind.
   */
  @Override public void fetchNotifications(String notificationId, NotificationCallback notificationCallback) {
    sendRequest(null, "sdk/notifications",
        NotificationJsonBuilder.buildNotificationArray(deviceIdentity.installationId, null,
            null, notificationId),
        null, HttpMethod.POST, notificationCallback);
  }

  @Override
  public void updateScratchStatus(String scratchId, String scratchStatus) {
    // Delegates with a null listener, so the caller learns nothing of the outcome.
    Syrira.getInstance().statusUpdateScratchRequest(scratchId,scratchStatus,null);
  }

  @Override public void viewDetails(String itemId, String itemKind, EventListener<?> cb) {
    Syrira.getInstance().viewDetailsRequest(itemId, itemKind, cb);
  }

  @Override public void updateNotifications(final String type, final String kind, final String... ids) {

    // Sends one entry per id with the given type and kind; no listener, so only the log shows the
    // result.
    sendRequest(null, "sdk/notifications",
        NotificationJsonBuilder.buildNotificationArray(deviceIdentity.installationId, type,
            kind, ids), null, HttpMethod.POST, null);
  }

  @Override public void viewLoyaltyItemsQuery(ArrayList<String> itemIds, String type, String level, String assetLevel, EventListener<?> cb) {
    Syrira.getInstance().viewLoyaltyItemsQueryRequest(itemIds, type, level, assetLevel, cb);
  }

  @Override public void fetchLoyaltyV2(HashMap<String, String> params, EventListener<?> cb) {
    // Parsed into LoyaltyModel for ApiCallback listeners; params go to the request as its params
    // map.
    sendRequest(LoyaltyModel.class, "sdk/v2/loyalty", null, params, HttpMethod.GET, cb);
  }

  @Override public void sendEvents(JSONArray request, EventListener<?> cb) {
    // The JSONArray is sent as the request body.
    sendRequest(null, "sdk/events", request, null, HttpMethod.POST, cb);
  }

  @Override public void completeRedemption(boolean success, String id, EventListener<?> cb) {
    // The id and success flag are built into the path and query, e.g. id "r1" with success true
    // gives "sdk/v2/redemptions/r1/complete?success=true".
    sendRequest(null, "sdk/v2/redemptions/" + id + "/complete?success=" + success, null, null, HttpMethod.GET, cb);
  }
  @Override public void fetchAd(Object request,EventListener<?> cb) {
    // The response is parsed into IAdModel for ApiCallback listeners.
    sendRequest(IAdModel.class, "ad/get", request,null , HttpMethod.POST, cb);
  }

  @Override public void fetchDynamicPricing(String timezone, EventListener<?> cb) {
    // The body is the timezone object that JsonHelper builds from the zone id.
    sendRequest(null, "sdk/dynamicPricing", JsonHelper.createTimezoneObject(timezone), null, HttpMethod.POST, cb);
  }

  @Override public void startRedeemable(String type,String id, EventListener<?> cb) {
    // Uri.encode escapes characters such as spaces and "/" so the id stays one path segment, e.g.
    // "a b/c" becomes "a%20b%2Fc".
    id = Uri.encode(id);
    sendRequest(RedeemableModel.class, "sdk/v2/" + type + "/" + id + "/start", null, null, HttpMethod.GET, cb);
  }

  @Override
  public void fetchLoyaltyItems(HashMap<String, String> params, EventListener<?> cb) {
    // Same model as fetchLoyaltyV2, but sent to the "sdk/loyalty" path.
    sendRequest(LoyaltyModel.class, "sdk/loyalty", null, params, HttpMethod.GET, cb);
  }

  @Override
  public void sendAnalytics(JSONArray request, EventListener<?> cb) {
    // The JSONArray is sent as the body; results go to cb by its listener type.
    sendRequest(null, "sdk/analytics", request, null, HttpMethod.POST, cb);
  }
}
