/*
 * Static helpers for the SDK: screen-exclusion matching, remaining-time and countdown text built
 * through a LoyaltyTextResolver, device and app details, text measuring, bitmap scaling, view fade
 * animations, color strings, and deep conversion between org.json objects and plain maps and
 * lists. The class has no fields, so each method works only from its arguments, the clock or the
 * given Context. The time-text methods use singularOrPlural and featuredObjectiveActiveTimeText to
 * resolve unit words and prefixes as keys. The JSON methods recurse through toMap, toList and
 * toJsonElement.
 */
package com.syrira.syriraSDK.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.syrira.syriraSDK.api.Pricing;
import com.syrira.syriraSDK.api.PricingWithSkus;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyriraUtils {
    /**
     * end is a Unix time in seconds, so it is scaled to milliseconds first; the result is true
     * once that moment is at or before now and false while it is still ahead.
     */
    public static boolean checkActive(long end) {
        long currentMillis = System.currentTimeMillis();
        return (end * 1000 - currentMillis) <= 0;
    }

    /**
     * A null or empty list excludes nothing; otherwise entries are checked in order, and the first
     * exact match, bare "*" or fitting wildcard returns true.
     */
    public static boolean checkEqualsExcluded(String screen, ArrayList<String> excluded) {
        if (excluded == null || excluded.isEmpty()) {
            return false;
        }
        for (String str : excluded) {
            if (screen.equals(str) || str.equals("*")) {
                return true;
            }
            // A wildcard entry ("LEVEL_*" or "*_COMPLETE") is turned into a regex of its own
            // literal part; an entry that does not match leaves the later entries to decide.
            if (str.charAt(str.length() - 1) == '*') {
                // E.g. "LEVEL_*" becomes \QLEVEL_\E.* so "LEVEL_3" matches; String.matches needs
                // the whole string, so "MY_LEVEL_3" does not, and quoting keeps regex characters
                // in the entry literal.
                str = Pattern.quote(str.substring(0, str.length() - 1)) + ".*";
            } else if (str.charAt(0) == '*') {
                // E.g. "*_COMPLETE" becomes .*\Q_COMPLETE\E, matching only screens that end in
                // _COMPLETE.
                str = ".*" + Pattern.quote(str.substring(1));
            } else {
                // A plain entry was already tested for equality above, so it needs no regex.
                continue;
            }
            if (screen.matches(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShown(String status) {
        return status.equals("show");
    }

    public static double getDeviceScreenSize(DisplayMetrics metrics) {
        // Pixels divided by dots per inch give inches, and the diagonal follows by Pythagoras;
        // e.g. 1080x1920 at 420 dpi gives about 2.57 and 4.57 inches, so sqrt(6.61 + 20.90) is
        // about 5.24.
        double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);

        //calculate screen size
        return Math.sqrt(x + y);
    }

    public static String calculateRemainingDays(long endMillis, long currentMillis, LoyaltyTextResolver textResolver) {
        // Each unit is the whole count of the full difference, so the next smaller unit's leftover
        // is found by subtracting; e.g. 53 h 30 min gives days 2 and hours 53, leftover 5, so "2
        // days 5 hours" with the minutes dropped.
        long diff = endMillis - currentMillis;
        long seconds = diff / TimeUnit.SECONDS.toMillis(1);
        long minutes = diff / TimeUnit.MINUTES.toMillis(1);
        long hours = diff / TimeUnit.HOURS.toMillis(1);
        long days = diff / TimeUnit.DAYS.toMillis(1);
        // Seven days or more shows the end date in the default locale instead of a count.
        if (days >= 7) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            return sdf.format(new Date(endMillis));
        } else if (days > 0) {
            long leftoverHours = hours - (24 * days);
            String returnedString = days + " " + singularOrPlural(days, "day", "days", textResolver);
            if (leftoverHours > 0) {
                returnedString += " " + leftoverHours + " " + singularOrPlural(leftoverHours, "hour", "hours", textResolver);
            }
            return returnedString;
        } else if (hours > 0) {
            long leftover = minutes - (60 * hours);
            String returnedString = hours + " " + singularOrPlural(hours, "hour", "hours", textResolver);
            if (leftover > 0) {
                returnedString += " " + leftover + " " + singularOrPlural(leftover, "minute", "minutes", textResolver);
            }
            return returnedString;
        } else if (minutes > 0) {
            return minutes + " " + singularOrPlural(minutes, "minute", "minutes", textResolver);
        } else if (seconds > 0) {
            return seconds + " " + singularOrPlural(seconds, "second", "seconds", textResolver);
        }
        // Under one second, or an end already past, gives the unresolved text "active".
        return "active";
    }

    /**
     * endMillis is a remaining duration here, not a timestamp; the 7-day branch formats the end
     * date that it gives from now.
     */
    public static String calculateObjectiveRemainingDays(long endMillis, LoyaltyTextResolver textResolver, String status) {
        long diff = endMillis;
        long seconds = diff / TimeUnit.SECONDS.toMillis(1);
        long minutes = diff / TimeUnit.MINUTES.toMillis(1);
        long hours = diff / TimeUnit.HOURS.toMillis(1);
        long days = diff / TimeUnit.DAYS.toMillis(1);
        if (days >= 7) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            return featuredObjectiveActiveTimeText(textResolver, status, "pre_full_date") + " "+ sdf.format(new Date(System.currentTimeMillis() + endMillis));
        } else if (days >= 2) {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            calendar.setTime(currentDate);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // using dayOfWeek - 1 because a week starts from 1 (1 = sunday), so if we add 1 then 1 will be 2 (=monday)
            final List<String> daysOfTheWeek = new ArrayList<>();
            daysOfTheWeek.add(textResolver.resolve("sunday"));
            daysOfTheWeek.add(textResolver.resolve("monday"));
            daysOfTheWeek.add(textResolver.resolve("tuesday"));
            daysOfTheWeek.add(textResolver.resolve("wednesday"));
            daysOfTheWeek.add(textResolver.resolve("thursday"));
            daysOfTheWeek.add(textResolver.resolve("friday"));
            daysOfTheWeek.add(textResolver.resolve("saturday"));

            // wrap around into the next week
            return featuredObjectiveActiveTimeText(textResolver, status, "pre_day") + " " + daysOfTheWeek.get((dayOfWeek - 1 + (int) days) % 7);
        } else if (days == 1) {
            // One whole day, 24 up to 48 hours, reads only as the "tomorrow" key with no count.
            return featuredObjectiveActiveTimeText(textResolver, status, "tomorrow");
        } else if (hours > 0) {
            // Hour and minute text is built as in calculateRemainingDays, then prefixed by status.
            long leftover = minutes - (60 * hours);
            String returnedString = hours + " " + singularOrPlural(hours, "hour", "hours", textResolver);
            if (leftover > 0) {
                returnedString += " " + leftover + " " + singularOrPlural(leftover, "minute", "minutes", textResolver);
            }
            return featuredObjectiveActiveTimeText(textResolver, status, "pre_hours") + " " + returnedString;
        } else if (minutes > 0) {
            return featuredObjectiveActiveTimeText(textResolver, status, "pre_minutes") + " " + minutes + " "+ singularOrPlural(minutes, "minute", "minutes", textResolver);
        } else if (seconds > 0) {
            return featuredObjectiveActiveTimeText(textResolver, status, "pre_seconds") + " " + seconds + " " + singularOrPlural(seconds, "second", "seconds", textResolver);
        }
        // Under one second, or a negative duration, gives the fixed "Loading..." text, which is
        // neither resolved nor prefixed.
        return "Loading...";
    }

    private static String singularOrPlural(long value, String singular, String plural, LoyaltyTextResolver textResolver) {
        // Exactly 1 takes the singular key; 0 and any other count take the plural.
        if (value == 1) {
            return textResolver.resolve(singular);
        }
        return textResolver.resolve(plural);
    }

    public static boolean isPermissionGranted(Context context, String permissionConstant) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permissionConstant);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // E.g. 16 dp at density 2.0 gives 32 px; the result is not rounded.
        return dp * metrics.density;
    }

    public static String getAppVersion(Context context){
        PackageInfo pInfo = null;
        String version = null;
        try {
            // Returns null when the package is not found, so callers must allow for a missing
            // version.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getFileNameFromUrl(String url) {
        // Keeps the text after the last '/', then cuts at the first '?' and the first '#', e.g.
        // "cdn/img/a.png?v=2#top" gives "a.png".
        return url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }

    /*
     * returns the SIM operator code as MCC-MNC
     * if the SIM operator is not available we fallback to the network operator
     * if neither of those is available, we use the network operator name
     * */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Get the operator code of the active SIM (MCC + MNC)
        String simOperatorCode = manager.getSimOperator();
        // Get the MCC+MNC code of the registered operator
        String operatorCode = manager.getNetworkOperator();
        // Get the name of the registered operator
        String deviceCarrier = manager.getNetworkOperatorName();
        String carrier = null;
        // A code is split after its first three digits, e.g. "310260" becomes "310-260"; when all
        // three values are empty the result is null.
        if (!TextUtils.isEmpty(simOperatorCode))
            carrier = simOperatorCode.substring(0, 3)+"-"+simOperatorCode.substring(3);
        else if (!TextUtils.isEmpty(operatorCode))
            carrier = operatorCode.substring(0, 3)+"-"+operatorCode.substring(3);
        else if (!TextUtils.isEmpty(deviceCarrier)) // This removes line breaks and commas
            carrier = deviceCarrier.replaceAll("[\\r\\n,]","");
        return carrier;
    }

    public static Rect textViewSizeCalculator(String text, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        // Bounds are measured from the text origin on the baseline, so top is usually negative;
        // use width() and height() for the size.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static Rect textViewSizeCalculator(String text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static Bitmap scaleToFitWidth(Bitmap bitmap, float width)
    {
        try {
            // Height scales by the same factor, e.g. 200x100 to width 50 gives factor 0.25 and
            // 50x25; createScaledBitmap throws IllegalArgumentException when a side truncates to 0
            // or below, and then the input bitmap is returned unscaled.
            float factor = width / bitmap.getWidth();
            return Bitmap.createScaledBitmap(bitmap, (int) width, (int) (bitmap.getHeight() * factor), true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public static Bitmap scaleToFitHeight(Bitmap bitmap, float height)
    {
        try {
            // Mirror of scaleToFitWidth: e.g. 200x100 to height 50 gives factor 0.5 and 100x50.
            float factor = height / bitmap.getHeight();
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) height, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public static void showAnimation(final View view) {
        // Fades in over 300 ms and resets the vertical offset; the view is made VISIBLE only when
        // the animation ends.
        view.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    public static void hideAnimation(final View view) {
        // Fades out over 300 ms; setting GONE at the end frees the view's layout space only after
        // it has faded.
        view.animate()
                .translationY(0)
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    public static String addAlpha(String color, double alpha) {
        // Alpha from 0 to 1 maps to 0 to 255 and is written as two hex digits; e.g. 0.5 rounds
        // 127.5 to 128, giving "80", so "#FF0000" becomes "#80FF0000".
        long alphaFixed = Math.round(alpha*255);
        String alphaHex = Long.toHexString(alphaFixed);
        if (alphaHex.length() == 1) {
            alphaHex = "0"+alphaHex;
        }
        String colorWithoutAlpha = color;
        if (color.length() == 9) {
            // A 9-character "#AARRGGBB" first loses its old alpha pair so the new one replaces it
            // rather than stacking, e.g. "#33FF0000" becomes "#FF0000".
            colorWithoutAlpha = color.replace(color.substring(0, 3), "#");
        }
        return colorWithoutAlpha.replace("#", "#"+alphaHex);
    }

    public static void changeDirection(Activity activity, boolean isRtl) {
        Configuration config = activity.getResources().getConfiguration();
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only true switches the decor view to RTL; false leaves the current direction as it
            // is.
            if (isRtl)
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static JSONObject objectToJSONObject(Object object){
        // JSONObject.NULL gives an empty object, as does a JSONException; otherwise the object is
        // rebuilt through toMap and toJsonElement, giving new containers at each nesting level
        // with the leaf values reused.
        if (object == JSONObject.NULL) {
            return new JSONObject();
        } else {
            try {
                return (JSONObject) toJsonElement(toMap((JSONObject) object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
    public static JSONArray objectToJSONArray(Object object) {
        JSONArray jsonArray = new JSONArray();
        // The argument must be a List; each element goes through toJsonElement, so nested lists
        // and maps become JSON containers in the same order.
        for (int idx=0; idx<((List)object).size(); idx++) {
            jsonArray.put(toJsonElement(((List)object).get(idx)));
        }
        return jsonArray;
    }
    public static JSONObject hashMapToJSONObject(Object obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entries : ((Map<String, Object>) obj).entrySet()) {
                // Android's JSONObject.put with a null value removes the key, so entries whose
                // value is null or fails to convert are left out.
                jsonObject.put(entries.getKey(), toJsonElement(entries.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    private static Object toJsonElement(Object obj) {
        // null stays null and JSON containers pass through; Collections and Maps are converted
        // recursively, and any exception during conversion yields null for that element.
        if (obj == null) {
            return null;
        } else if (obj instanceof JSONArray || obj instanceof JSONObject) {
            return obj;
        } else {
            try {
                if (obj instanceof Collection) {
                    return SyriraUtils.objectToJSONArray(obj);
                } else if (obj.getClass().isArray()) {
                    return SyriraUtils.objectToJSONArray(obj);
                } else if (obj instanceof Map) {
                    return SyriraUtils.hashMapToJSONObject(obj);
                }
                // Leaf values (strings, numbers, booleans, JSONObject.NULL) are kept as they are.
                return obj;
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Unwraps a JSONObject into a HashMap, recursing into nested objects and arrays so the result
     * holds only maps, lists and leaf values.
     */
    private static Map<String, Object> toMap(JSONObject jsonobj) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSONObject.NULL values are kept as is, as toJsonElement keeps them.
            Object value = jsonobj.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
    private static List<Object> toList(JSONArray array) throws JSONException {
        // Same unwrapping for arrays, keeping element order.
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    public static String buildPendingObjectiveCountdownText(long timeMillis){
        // Seconds and minutes wrap at 60 and hours at 24, but whole days are folded back into the
        // hour field; e.g. 90,061,000 ms is 1 d 1 h 1 min 1 s, giving "25:01:01", while 3,723,000
        // ms gives "01:02:03".
        long seconds = timeMillis / 1000 % 60;
        long minutes = timeMillis / (60 * 1000) % 60;
        long hours = timeMillis / (60 * 60 * 1000) % 24;
        long days = timeMillis / (24 * 60 * 60 * 1000);

        String output = "";
        output += String.format("%02d", seconds);
        output = String.format("%02d", minutes) + ":" + output;
        if (days < 1) {
            output = String.format("%02d", hours) + ":" + output;
        } else {
            days = days * 24;
            output = (days + hours) + ":" + output;
        }
        return output;
    }

    public static String featuredObjectiveActiveTimeText(LoyaltyTextResolver textResolver, String status, String key) {
        // The prefix is "starts" for pending and "ends" for unlocked, each followed by the
        // resolved key; any other status gives an empty prefix.
        if (status.equals("pending"))
            return textResolver.resolve("starts")+" "+textResolver.resolve(key);
        else if (status.equals("unlocked"))
            return textResolver.resolve("ends")+" "+textResolver.resolve(key);
        else
            return "";
    }

    public static boolean isFromMainThread() {
        // Compares thread ids, so the calling thread needs no Looper of its own.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public static int colorStringToInt(String hexColorString) {
        try {
            // Color.parseColor throws IllegalArgumentException for unknown text; the error is
            // logged and white is returned instead.
            return Color.parseColor(hexColorString);
        } catch (IllegalArgumentException e) {
            Logger2.error(" java.lang.IllegalArgumentException: Unknown color"+e+" Color : "+hexColorString);
        }
        return Color.WHITE;
    }

    public static boolean notNullOrEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static ArrayList<Pair<String, String>> hashMapToListOfPairs(HashMap<String, String> map) {
        ArrayList<Pair<String, String>> pairList = new ArrayList<>();
        // Order follows HashMap iteration, not insertion, so callers cannot rely on it.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            pairList.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return pairList;
    }

    public static ArrayList<Pricing> hashMapToListOfPricing(HashMap<String, String> map) {
        ArrayList<Pricing> pricingArrayList = new ArrayList<>();
        // Same ordering; each entry becomes one Pricing of its key and value.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            pricingArrayList.add(new Pricing(entry.getKey(), entry.getValue()));
        }
        return pricingArrayList;
    }

    public static ArrayList<PricingWithSkus> hashMapToListOfPricingMultipleSkus(HashMap<String, ArrayList<String>> map) {
        ArrayList<PricingWithSkus> pricingArrayList = new ArrayList<>();
        // Each key keeps its whole SKU list in one PricingWithSkus.
        for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            pricingArrayList.add(new PricingWithSkus(entry.getKey(), entry.getValue()));
        }
        return pricingArrayList;
    }

    public static String transformStringToEnglishLocale(String text) {
        // NFKD splits accented letters into a base letter plus combining marks, which the loop
        // drops; e.g. "Café" gives "CAFE". Upper-casing with Locale.ENGLISH keeps 'i' as 'I' even
        // under a Turkish default locale.
        text = Normalizer.normalize(text, Normalizer.Form.NFKD);
        StringBuilder result = new StringBuilder();
        int cp;
        // The loop steps by code point, so characters outside the BMP are not split.
        for (int i = 0; i < text.length(); i += Character.charCount(cp)) {
            cp = text.codePointAt(i);
            int type = Character.getType(cp);
            if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK) {
                result.appendCodePoint(Character.toLowerCase(cp));
            }
        }
        return result.toString().toUpperCase(Locale.ENGLISH);
    }

    public static String getStringResourceByName(Context context, String resourceName, Object... formatArgs) {
        int id = getResourceId(context, resourceName);
        // getIdentifier returns 0 for an unknown name, which gives an empty string instead of an
        // exception; otherwise formatArgs fill the resource's placeholders.
        if (id == 0) {
            return "";
        }
        return context.getString(id, formatArgs);
    }

    private static int getResourceId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string",
                context.getPackageName());
    }
}
