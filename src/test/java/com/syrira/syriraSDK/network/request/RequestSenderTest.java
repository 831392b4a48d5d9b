/*
 * Checks that a RequestSender pointed at the backend's CDN delivers a reply that is not JSON to
 * the error side of both listener kinds. One request uses a JSONEventListener and the other an
 * ApiCallback that expects a LoyaltyModel. Each onError records a tag, and the test waits until
 * both tags are present.
 */
package com.syrira.syriraSDK.network.request;

import static com.syrira.syriraSDK.SdkTestHost.await;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.core.network.request.http.HttpMethod;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's requests (jobs A1-A3) when a reply is no JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
    @Test
    public void aReplyThatIsNoJsonReachesTheErrorCallbacks() throws Exception {
        BackendServer server = SdkTestHost.startBackend();
        try {
            // The CDN answers with an image where JSON is awaited, as a portal page would.
            RequestSender sender = new RequestSender(server.cdnUrl(), null, null);
            List<String> errors = new ArrayList<>();
            // This call passes null for the model class with a JSONEventListener, and the next
            // passes LoyaltyModel.class with an ApiCallback, so each listener kind receives the
            // same image reply.
            sender.sendRequest(null, "loyalty/star.png", null, null, HttpMethod.GET, new JSONEventListener() {
                @Override
                public void onSuccess(JSONObject json) {
                }

                @Override
                public void onError() {
                    errors.add("json");
                }
            });
            sender.sendRequest(LoyaltyModel.class, "loyalty/star.png", null, null, HttpMethod.GET, new ApiCallback<LoyaltyModel>() {
                @Override
                public void onSuccess(LoyaltyModel model, NetworkResponse response) {
                }

                @Override
                public void onError(NetworkResponse response) {
                    errors.add("api");
                }
            });
            // Both success methods are empty, so if either request were treated as a success, its
            // tag would never arrive and this await would time out.
            await("both errors", () -> errors.size() == 2);
        } finally {
            // The test starts the server itself, so it is stopped in finally even when the await
            // fails.
            server.stop();
        }
    }
}
