/*
 * Lists the SDK's server calls. Results are reported through EventListener, whose concrete subtype
 * decides how a response is delivered. trackAd, updateScratchStatus and updateNotifications take
 * no listener and return nothing to the caller.
 */
package com.syrira.syriraSDK.network.request;

import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.NotificationCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public interface SyriraApi {
  void startSdk(
      Object request,
      EventListener<?> cb);

  void fetchLoyaltyTheme(EventListener<?> cb);

  void sendAnalytics(
      JSONArray request,
      EventListener<?> cb);

  void trackAd(
      Object request);

  void viewQuestDetails(String questId, int groupIndex, EventListener<?> cb);

  void viewScratch(String id, EventListener<?> cb);

  void fetchNotifications(String id, NotificationCallback cb);

  void updateScratchStatus(String scratchId, String scratchStatus);

  void viewDetails(String itemId, String itemKind, EventListener<?> cb);

  /**
   * Each id becomes one entry of the request, all sharing the given type and kind.
   */
  void updateNotifications(
      String type,
      String kind,
      String... ids);

  void viewLoyaltyItemsQuery(
      ArrayList<String> itemIds, String type, String level, String assetLevel, EventListener<?> cb);

  void fetchLoyaltyV2(
      HashMap<String, String> params,
      EventListener<?> cb);

  void sendEvents(
      JSONArray request,
      EventListener<?> cb);

  void completeRedemption(
      boolean success, String redemptionId,
      EventListener<?> cb);

  void fetchAd(Object request, EventListener<?> cb);

  void fetchDynamicPricing(String timeZoneId, EventListener<?> cb);

  void startRedeemable(String itemKind,String itemId, EventListener<?> cb);

  void fetchLoyaltyItems(HashMap<String, String> params, EventListener<?> cb);
}
