/*
 * Sends one HTTP request per sendRequest call. Each call fills the shared RequestParams with
 * endpoint, method, params and body, and adds identity headers built from AdRecord and
 * DeviceIdentity. It wraps the caller's listener in a ResponseCallback that checks the listener's
 * type and turns the raw NetworkResponse into what that type expects: a JSON object, a raw string,
 * a notification count, or a model parsed by JsonMapper. The request then runs in a NetworkTask
 * built from the current params' fields.
 */
package com.syrira.syriraSDK.network.request;

import android.os.Build;
import android.util.Base64;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.api.NotificationCallback;
import com.syrira.syriraSDK.api.RedemptionCompleteFlowListener;
import com.syrira.syriraSDK.api.RedemptionStartFlowListener;
import com.syrira.syriraSDK.api.StringListener;
import com.syrira.syriraSDK.api.StringResponseListener;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.config.AdRecord;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.core.network.request.http.HttpMethod;
import com.syrira.syriraSDK.core.network.request.http.NetworkTask;
import com.syrira.syriraSDK.core.network.request.http.RequestKind;
import com.syrira.syriraSDK.core.network.request.http.RequestParams;
import com.syrira.syriraSDK.core.network.request.http.ResponseCallback;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
  /**
   * Supplies the app token, package, versions, user agent and format flag for headers; when it is
   * null, no headers are sent.
   */
  private final AdRecord appInfo;
  /**
   * Reused for every call; sendRequest overwrites its fields each time and copies them into the
   * NetworkTask, one call at a time (calls come from the main thread and the SDK's threads).
   */
  private final RequestParams requestParams;
  /**
   * Public and read on every call, so a replaced identity applies to the next request;
   * SyriraApiImpl also reads installationId from it.
   */
  public DeviceIdentity deviceIdentity;

  public RequestSender(String url, DeviceIdentity deviceIdentity, AdRecord appInfo) {
    this.appInfo = appInfo;

    RequestParams params = new RequestParams();
    params.baseUrl = url;
    requestParams = params;

    this.deviceIdentity = deviceIdentity;
  }

  /**
   * Keeps only "message" and "code" from an error body, e.g. {"message":"x","code":"E1","extra":1}
   * becomes {"message":"x","code":"E1"}; a body that is not JSON or lacks either key gives the
   * fixed fallback text.
   */
  static String buildErrorMessage(String errorMessage) {
    try {
      JSONObject errorBody = new JSONObject(errorMessage);

      return String.valueOf(new JSONObject()
          .put("message",errorBody.getString("message"))
          .put("code",errorBody.getString("code")));
    } catch (JSONException e) {
      return "Error on parsing JSON from network";
    }
  }

  /**
   * responseType is only used for ApiCallback listeners; with a null listener the request is still
   * sent and its response is only logged.
   */
  protected final synchronized <T> void sendRequest(final Class<T> responseType, final String endpoint,
      Object body, HashMap<String, String> params, HttpMethod httpMethod, final EventListener<?> listener) {
    Logger2.log("Request : EndPoint /"+endpoint+" with Params "+params);
    Logger2.log("Request : Body : "+body);
    if (requestParams == null) {
      return;
    }

    requestParams.endpoint = endpoint;
    requestParams.httpMethod = httpMethod;
    requestParams.params = params;
    requestParams.kind = RequestKind.DEFAULT;
    requestParams.body = body;

    HashMap<String, String> headers = new HashMap<>();
    // Both identity and app info are needed; if either is missing, the request goes out with an
    // empty header map.
    if (deviceIdentity != null && appInfo != null) {
      // HTTP Basic authorization from the app token; NO_WRAP keeps the Base64 text on one line,
      // because default encoding adds line breaks that a header value cannot hold.
      String authKey = "Basic " + new String(android.util.Base64.encode(appInfo.appToken.getBytes(), Base64.NO_WRAP));
      String deviceId = deviceIdentity.deviceId;
      String syriraId = deviceIdentity.syriraId;

      headers.put("X-Syrira-App", String.format("%s/%s/%s/%s", appInfo.packageName, appInfo.appVersion, "Syrira-SDK", appInfo.sdkVersion));
      headers.put("X-Syrira-ID", syriraId);
      // Carriage returns, line feeds and commas are stripped from the model so the value stays one
      // header line, e.g. "Pixel, 7\n" becomes "Pixel 7".
      headers.put("X-Syrira-Device", String.format("%s/%s/%s", android.os.Build.BRAND, android.os.Build.MODEL.replaceAll("[\\r\\n,]", ""), Build.VERSION.RELEASE));
      headers.put("User-Agent", appInfo.userAgent);
      // Dots are removed from the version, e.g. "2.4.1" is sent as "241".
      headers.put("X-Syrira-SDK-Version", appInfo.sdkVersion.replaceAll("\\.", ""));
      headers.put("X-Device-ID", deviceId);
      headers.put("Authorization", authKey);
      headers.put("x-syrira-format", appInfo.flatBuffersFormat?"fbs_json":"json");
    }

    requestParams.headers = headers;

    // The callback captures endpoint, responseType and listener as final locals, so each task
    // reports to its own listener even though requestParams is reused by later calls.
    requestParams.callback = new ResponseCallback() {
      @Override
      public void onSuccess(NetworkResponse response) {
        Logger2.log("Response : Response /"+endpoint+" "+response.response);
        if (listener == null) return;
        try {
          // The first matching type wins, so order matters for a listener that implements several
          // of these interfaces; a listener of none of them gets nothing.
          if (listener instanceof JSONEventListener) {
            ((JSONEventListener) listener).onSuccess(new JSONObject(response.response));

          } else if (listener instanceof StringListener) {
            ((StringListener) listener).onSuccess(response.response);

          } else if (listener instanceof StringResponseListener) {
            ((StringResponseListener) listener).onSuccess(response.response);

          } else if (listener instanceof NotificationCallback) {
            // JSON errors here are caught locally, so the outer handler never sees them and
            // NotificationCallback gets no call.
            try {
              JSONObject json = new JSONObject(response.response);
              // The LoyaltyManager singleton is updated first, and the count reported is its new
              // total.
              LoyaltyManager.getInstance().applyNotifications(json.getJSONObject("notifications"));
              ((NotificationCallback) listener).notificationCount(LoyaltyManager.getInstance().notifications.getTotal());
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else if (listener instanceof ApiCallback) {
            // Without a response type, ApiCallback receives a null model together with the raw
            // response.
            if (responseType == null) {
              ((ApiCallback<?>) listener).onSuccess(null, response);
              return;
            }
            // A mapping failure (SdkException) goes to onError; a body that is not JSON throws
            // JSONException instead, which the outer catch also sends to onError.
            try {
              ((ApiCallback) listener).onSuccess(JsonMapper.fromJson(responseType, new JSONObject(response.response)), response);
            } catch (SdkException e) {
              e.printStackTrace();
              ((ApiCallback<?>) listener).onError(response);
            }
          } else if (listener instanceof RedemptionStartFlowListener) {
            ((RedemptionStartFlowListener) listener).onSuccess(response.response);
          } else if (listener instanceof RedemptionCompleteFlowListener) {
            ((RedemptionCompleteFlowListener) listener).onSuccess(response.response);
          }

        } catch (JSONException e) {
          // Only the listener types that parse JSON can reach here, and only JSONEventListener and
          // ApiCallback are told of the error.
          e.printStackTrace();
          if (listener instanceof JSONEventListener) {
            ((JSONEventListener) listener).onError();
          } else if (listener instanceof ApiCallback) {
            ((ApiCallback<?>) listener).onError(response);
          }
        }
      }

      @Override
      public void onError(NetworkResponse response) {
        // ApiCallback gets the whole response, StringResponseListener gets the raw body, and the
        // redemption listeners get the reduced error JSON built from errorMessage.
        Logger2.log("Response : Error  /"+endpoint+" "+response.toString());
        if (listener != null) {
          if (listener instanceof ApiCallback) {
            ((ApiCallback<?>) listener).onError(response);
          } else if (listener instanceof StringResponseListener) {
            ((StringResponseListener) listener).onError(response.response);
          } else if (listener instanceof RedemptionStartFlowListener) {
            ((RedemptionStartFlowListener) listener).onError(buildErrorMessage(response.getErrorMessage()));
          } else if (listener instanceof RedemptionCompleteFlowListener) {
            ((RedemptionCompleteFlowListener) listener).onError(buildErrorMessage(response.getErrorMessage()));
          }
        }
        // Runs whatever the listener is, including none, so fire-and-forget calls can also signal
        // an expired config.
        if (response.statusCode == 555) {
          StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
          if (startConfigCallback != null) {
            startConfigCallback.onConfigExpired();
          }
        }
      }
    };

    // The task gets the values as they are now; the next sendRequest may overwrite requestParams
    // without affecting this task.
    NetworkTask task = new NetworkTask(
        requestParams.baseUrl, requestParams.endpoint, requestParams.httpMethod,
        requestParams.kind, requestParams.params, requestParams.headers,
        requestParams.body);
    task.extra = requestParams.extra;
    task.callback = requestParams.callback;
    // Starts the task; results come back only through the callback set above.
    task.execute();
  }
}
