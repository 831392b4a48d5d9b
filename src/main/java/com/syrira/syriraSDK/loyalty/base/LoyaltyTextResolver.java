package com.syrira.syriraSDK.loyalty.base;

import android.content.Context;
import android.text.TextUtils;

import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.utils.SyriraUtils;

import org.json.JSONException;

/**
 * WPText Resolver
 */
public final class LoyaltyTextResolver {

    private final Context context;
    private final LoyaltyManager loyaltyManager;

    /**
     * @param context        context
     * @param loyaltyManager loyalty manager
     */
    public LoyaltyTextResolver(Context context, LoyaltyManager loyaltyManager) {
        this.context = context;
        this.loyaltyManager = loyaltyManager;
    }

    /**
     * @param key    get text from server strings
     * @param values format string value
     * @return serer text or local string
     */
    public String resolve(String key, Object... values) {
        try {
            // An empty server strings object is treated like a missing key, so both fall back to
            // the local string resource.
            if (TextUtils.isEmpty(loyaltyManager.serverStrings.toString())) {
                throw new JSONException("Json is Empty");
            }
            // The text is looked up by key, then by text language, and formatted with the given
            // values.
            return String.format(loyaltyManager.serverStrings.getJSONObject(key).getString(loyaltyManager.getTextLanguage()), values);
        } catch (JSONException e) {
            // A JSONException from a missing key or language also lands here, falling back to the
            // Android resource with the same name as the key.
            return SyriraUtils.getStringResourceByName(context, key, values);
        }
    }
}
