// Stand-in for the SDK's backend (not available): an HTTP server on 127.0.0.1 answering the SDK's calls from a data file and the state it keeps.
package com.syrira.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend at ServerUrls.appsBaseUrl and the CDN at ServerUrls.cdnBaseUrl. It knows the apps of
 * the data file (by token), keeps per app its users (points, tags, read notifications, inventory,
 * ad views) and everything that arrived, and computes each answer from those. One handler method
 * per call; the calls are listed in the constructor.
 */
public final class BackendServer {
    private static final long DAY = 24 * 60 * 60;

    private interface Endpoint {
        Object handle(Call call) throws JSONException;
    }

    private final HttpServer http;
    private final Path cdnDir;
    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    private BackendServer(JSONObject data, Path cdnDir) throws IOException, JSONException {
        this.cdnDir = cdnDir.toAbsolutePath().normalize();
        JSONArray list = data.getJSONArray("apps");
        Map<String, JSONObject> byToken = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            byToken.put(list.getJSONObject(i).getString("token"), list.getJSONObject(i));
        }
        for (JSONObject app : byToken.values()) {
            // An app naming a "base" app takes that app's data for every key it does not set.
            JSONObject base = byToken.get(app.optString("base"));
            for (int i = 0; base != null && i < base.names().length(); i++) {
                String key = base.names().getString(i);
                if (!app.has(key)) {
                    app.put(key, base.get(key));
                }
            }
            apps.put(app.getString("token"), new App(app));
        }
        endpoints.put("POST sdk/start", this::start);
        endpoints.put("POST sdk/events", this::events);
        endpoints.put("POST sdk/analytics", this::analytics);
        endpoints.put("POST sdk/notifications", this::notifications);
        endpoints.put("POST sdk/dynamicPricing", this::dynamicPricing);
        endpoints.put("POST ad/get", this::getAd);
        endpoints.put("POST ad/track", this::trackAd);
        endpoints.put("GET sdk/v2/loyalty", this::loyaltyHome);
        endpoints.put("GET sdk/loyalty", this::loyalty);
        endpoints.put("GET sdk/loyalty/theme", this::loyaltyTheme);
        // "*" stands for one path segment, handed to the call as call.segments
        endpoints.put("GET sdk/v2/*/*/start", this::startRedemption);
        endpoints.put("GET sdk/v2/redemptions/*/complete", this::completeRedemption);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Loads the apps from dataFile and serves cdnDir under /cdn/, on a free port of 127.0.0.1. */
    public static BackendServer start(Path dataFile, Path cdnDir) throws IOException {
        try {
            return new BackendServer(new JSONObject(Files.readString(dataFile)), cdnDir);
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String cdnUrl() {
        return baseUrl() + "cdn/";
    }

    /** What arrived on the path (e.g. "sdk/events"), each element of an array body on its own. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    /** The points of the user with this syriraId in any app; 0 for an unknown user. */
    public synchronized long points(String syriraId) {
        for (App app : apps.values()) {
            User user = app.users.get(syriraId);
            if (user != null) {
                return user.points;
            }
        }
        return 0;
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- the calls

    /** sdk/start: the user of this device (new ones are created) and what the app decides for them. */
    private Object start(Call call) throws JSONException {
        JSONObject header = call.object().optJSONObject("header");
        JSONObject payload = call.object().optJSONObject("payload");
        if (header == null || payload == null) {
            throw new Failure(400, "Start needs a header and a payload");
        }
        String deviceId = header.has("deviceId") ? header.getString("deviceId") : call.header("X-Device-ID");
        if (deviceId == null) {
            throw new Failure(400, "Start needs a device id");
        }
        User user = call.app.user(deviceId, header.optString("syriraId", null));
        user.username = header.optString("username", null);
        JSONObject settings = call.app.settings(user);
        JSONObject reply = new JSONObject()
                .put("syriraId", user.syriraId)
                .put("installationId", user.installationId)
                .put("lock", settings.optBoolean("lock"))
                .put("excludeEvents", settings.optJSONArray("excludeEvents") != null ? settings.getJSONArray("excludeEvents") : new JSONArray())
                .put("controlGroup", settings.optBoolean("controlGroup"))
                .put("pricingControlGroup", settings.optBoolean("pricingControlGroup"))
                .put("sound", settings.optBoolean("sound"))
                .put("loyaltyEnabled", settings.optBoolean("loyaltyEnabled"))
                .put("dynamicPricing", settings.optBoolean("dynamicPricing"))
                .put("notifications", call.app.notifications(user));
        JSONObject stringTable = call.app.data.optJSONObject("stringTable");
        if (stringTable != null && stringTable.getLong("timestamp") > payload.optLong("lastStringTable")) {
            reply.put("stringTable", stringTable);
        }
        if (settings.optBoolean("sound") && call.app.data.has("sounds")) {
            reply.put("sounds", call.app.data.getJSONObject("sounds"));
        }
        if (settings.optBoolean("loyaltyEnabled") && call.app.loyalty().has("theme")) {
            reply.put("loyalty", call.app.loyalty().getJSONObject("theme"));
        }
        return reply;
    }

    /** sdk/events: applies each event to the user, answers the queries, and reports what changed. */
    private Object events(Call call) throws JSONException {
        App app = call.app;
        User user = call.user();
        JSONObject actions = app.data.optJSONObject("actions") != null ? app.data.optJSONObject("actions") : new JSONObject();
        long pointsBefore = user.points;
        Set<String> tagsBefore = new HashSet<>(user.tags);
        int unreadBefore = app.unread(user);
        JSONArray responses = new JSONArray();
        JSONArray events = call.array();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONObject payload = event.optJSONObject("payload") != null ? event.getJSONObject("payload") : new JSONObject();
            String type = event.optString("type");
            JSONObject answer = null;
            switch (type) {
                case "INAPP_ACTION":
                    user.earn(actions.optLong(payload.optString("action")));
                    break;
                case "WP_ADD_TAG_COMMAND":
                    user.tags.add(payload.optString("tag"));
                    break;
                case "WP_REMOVE_TAG_COMMAND":
                    user.tags.remove(payload.optString("tag"));
                    break;
                case "WP_REWARD_FOR_EVENT_QUERY":
                    answer = new JSONObject().put("action", payload.optString("action"))
                            .put("points", actions.optLong(payload.optString("action")));
                    break;
                case "WP_ITEMS_FOR_TAG_QUERY":
                    answer = new JSONObject().put("offers", app.offers(strings(payload.optJSONArray("tags"))));
                    break;
                case "WP_GET_INVENTORY_QUERY":
                    answer = new JSONObject().put("items", user.inventory(
                            strings(payload.optJSONArray("invTypes")), strings(payload.optJSONArray("itemStatuses"))));
                    break;
                case "WP_GET_USER_STATUS_QUERY":
                    answer = userStatus(app, user, payload.optJSONArray("services"));
                    break;
                case "WP_LOY_ITEMS_QUERY":
                    answer = (JSONObject) user.withState(loyaltyItems(app, user, payload.optJSONArray("items")));
                    giftPacks(app, user, payload.optJSONArray("items"), answer.getJSONArray("items"));
                    break;
                case "WP_DETAIL_VIEW_QUERY":
                    answer = detailView(app, user, payload.optString("documentId"));
                    if ("SCRATCH".equals(payload.optString("documentType"))) {
                        answer = scratchDetailView(app, payload.optString("documentId"));
                    }
                    break;
                case "WP_LOY_QUESTGROUPS_QUERY":
                    answer = quest(app, user, payload.optString("offerId"), payload.optInt("groupIndex"));
                    break;
                // the scratch card: its outcome for the user, and the status the SDK reports for it
                case "WP_REWARD_FOR_LOTTERY_QUERY":
                    answer = scratch(app, user, payload.optString("offerId"));
                    break;
                case "WP_TACTIC_STATUS_UPDATE_COMMAND":
                    user.tacticStatus.put(payload.optString("offerId"), payload.optString("status"));
                    break;
                default:
                    break;
            }
            if (answer != null) {
                JSONObject header = event.optJSONObject("header");
                responses.put(new JSONObject().put("clientId", header != null ? header.optString("clientId") : "")
                        .put("type", type).put("payload", answer));
            }
        }

        JSONObject reply = new JSONObject().put("responses", responses);
        if (user.points > pointsBefore) {
            reply.put("balance", new JSONObject().put("total", user.points).put("increase", user.points - pointsBefore));
            JSONArray unlocked = new JSONArray();
            JSONArray rewards = app.list("rewards");
            for (int i = 0; i < rewards.length(); i++) {
                long cost = rewards.getJSONObject(i).getLong("cost");
                if (cost > pointsBefore && cost <= user.points) {
                    unlocked.put(rewards.getJSONObject(i));
                }
            }
            if (unlocked.length() > 0) {
                reply.put("rewardsUnlocked", unlocked);
            }
        }
        if (!user.tags.equals(tagsBefore)) {
            reply.put("offerTags", new JSONObject().put("tags", new JSONArray(user.tags)).put("offers", app.offers(user.tags)));
            JSONArray adsTags = new JSONArray();
            JSONArray ads = app.list("ads");
            for (int i = 0; i < ads.length(); i++) {
                if (user.tags.contains(ads.getJSONObject(i).optString("tag"))) {
                    adsTags.put(new JSONObject().put("adType", ads.getJSONObject(i).getString("adType"))
                            .put("tag", ads.getJSONObject(i).getString("tag")));
                }
            }
            reply.put("adsTags", adsTags);
        }
        if (app.unread(user) != unreadBefore) {
            reply.put("notifications", app.notifications(user));
        }
        return reply;
    }

    /** The answer to WP_GET_USER_STATUS_QUERY: the asked services (all when none are named). */
    private static JSONObject userStatus(App app, User user, JSONArray services) throws JSONException {
        Set<String> asked = strings(services);
        JSONObject status = new JSONObject();
        if (services == null || asked.contains("points")) status.put("points", user.points);
        if (services == null || asked.contains("tags")) status.put("tags", new JSONArray(user.tags));
        if (services == null || asked.contains("notifications")) status.put("notifications", app.notifications(user));
        if (services == null || asked.contains("inventory")) status.put("inventory", user.inventory);
        return status;
    }

    /**
     * The answer to WP_LOY_ITEMS_QUERY: for each asked group ({ids, type}), the loyalty items of
     * that type with those ids, in the asked order (offers are the home's tactics as they are now).
     */
    private static JSONObject loyaltyItems(App app, User user, JSONArray asked) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject group = asked.getJSONObject(i);
            String type = group.optString("type");
            JSONArray ids = group.optJSONArray("ids");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                JSONObject item = app.loyaltyItem(ids.getString(j), user);
                if (item == null) {
                    item = app.rewardGroup(ids.getString(j));
                }
                if (item != null && type.equals(item.optString("itemType"))) {
                    items.put(item);
                }
            }
        }
        return new JSONObject().put("items", items);
    }

    /** The answer to WP_DETAIL_VIEW_QUERY: the item with that id and its assets; an empty answer for none. */
    private static JSONObject detailView(App app, User user, String documentId) throws JSONException {
        JSONObject item = app.loyaltyItem(documentId, user);
        return item != null ? item : new JSONObject();
    }

    // ---------------------------------------------------------------- gifts, scratch, earn points

    /**
     * Adds to a WP_LOY_ITEMS_QUERY answer the gift packs (loyalty.giftPacks) of each asked GIFTPACK
     * group that names no ids: all of them, completed once the user has redeemed the pack's code
     * (its id, which the answer leaves out).
     */
    private static void giftPacks(App app, User user, JSONArray asked, JSONArray items) throws JSONException {
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONArray ids = asked.getJSONObject(i).optJSONArray("ids");
            if (!"GIFTPACK".equals(asked.getJSONObject(i).optString("type")) || (ids != null && ids.length() > 0)) {
                continue;
            }
            JSONArray packs = app.loyalty().optJSONArray("giftPacks") != null ? app.loyalty().getJSONArray("giftPacks") : new JSONArray();
            for (int j = 0; j < packs.length(); j++) {
                JSONObject pack = packs.getJSONObject(j);
                items.put(new JSONObject().put("itemType", "GIFTPACK")
                        .put("completed", user.claimed.contains(pack.getString("id"))).put("assets", pack.optJSONObject("assets")));
            }
        }
    }

    /** The scratch card of loyalty.scratches with this offer id; null for none. */
    private static JSONObject scratchCard(App app, String offerId) throws JSONException {
        JSONArray cards = app.loyalty().optJSONArray("scratches") != null ? app.loyalty().getJSONArray("scratches") : new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("id").equals(offerId)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The answer to WP_REWARD_FOR_LOTTERY_QUERY: the card's reward and its status for the user (the
     * last status the SDK reported, else the card's own: "win" or "lose"); empty for no card.
     */
    private static JSONObject scratch(App app, User user, String offerId) throws JSONException {
        JSONObject card = scratchCard(app, offerId);
        if (card == null) {
            return new JSONObject();
        }
        JSONObject reward = new JSONObject(card.getJSONObject("reward").toString());
        return new JSONObject().put("status", user.tacticStatus.getOrDefault(offerId, card.getString("status")))
                .put("reward", reward.put("rewardId", reward.getString("id")));
    }

    /** The detail view of a scratch card (documentType SCRATCH): its title. */
    private static JSONObject scratchDetailView(App app, String offerId) throws JSONException {
        JSONObject card = scratchCard(app, offerId);
        return card == null ? new JSONObject() : new JSONObject().put("id", offerId).put("itemType", "SCRATCH")
                .put("assets", new JSONObject().put("detailView", card.getJSONObject("detailView")));
    }

    /**
     * sdk/v2/loyalty: the home. card=1 adds the card (its sections naming the tactics they show),
     * offers=1 the tactics with their status and time left as of now; the balance is the user's
     * points.
     */
    private Object loyaltyHome(Call call) throws JSONException {
        User user = call.user();
        JSONObject loyalty = call.app.loyalty();
        JSONObject reply = new JSONObject()
                .put("balances", balances(user))
                .put("notifications", call.app.notifications(user));
        if ("1".equals(call.params.get("card")) && loyalty.has("card")) {
            reply.put("card", cardFor(loyalty.getJSONObject("card"), user));
        }
        if ("1".equals(call.params.get("offers"))) {
            reply.put("tactics", user.withState(questsFor(call.app.tactics(), user)));
        }
        return reply;
    }

    /** sdk/loyalty: the older form of the home: the balance and the offers as a list. */
    private Object loyalty(Call call) throws JSONException {
        User user = call.user();
        JSONArray offers = new JSONArray();
        JSONArray tactics = call.app.tactics();
        for (int i = 0; i < tactics.length(); i++) {
            JSONObject tactic = tactics.getJSONObject(i);
            offers.put(new JSONObject().put("_id", tactic.getString("id")).put("type", tactic.optString("type"))
                    .put("kind", tactic.optString("kind")).put("status", tactic.optString("status"))
                    .put("timeLeft", tactic.optLong("timeLeft")).put("assets", tactic.optJSONObject("assets")));
        }
        return new JSONObject().put("loyalty", balances(user)).put("offers", offers).put("spendPoints", call.app.spendPoints(user))
                .put("notifications", call.app.notifications(user));
    }

    /** sdk/loyalty/theme: the look of the loyalty screens, as the start reply carries it. */
    private Object loyaltyTheme(Call call) throws JSONException {
        JSONObject loyalty = call.app.loyalty();
        if (!loyalty.has("theme")) {
            throw new Failure(404, "No loyalty theme");
        }
        return new JSONObject().put("loyalty", loyalty.getJSONObject("theme"));
    }

    /** The user's points: those to spend now, and all ever earned. */
    private static JSONObject balances(User user) throws JSONException {
        return new JSONObject().put("points", new JSONObject().put("current", user.points).put("total", user.earned));
    }

    /**
     * sdk/v2/{area}/{id}/start: starts redeeming the loyalty item with this id, one whose "redeem"
     * block says what it costs (points taken now), what it gives (amount) and, when the host app
     * hands it out, the sku. An item the user has claimed, has not unlocked yet, or can't afford,
     * is refused (409, 409, 402, with a title and description per language for the dialog). A reward of points is credited
     * at once (status "complete"); one the host hands out stays "pending" until the host answers.
     */
    private Object startRedemption(Call call) throws JSONException {
        User user = call.user();
        String itemId = call.segments.get(1);
        JSONObject item = call.app.redeemable(itemId);
        if (item == null) {
            throw new Failure(404, "No item " + itemId);
        }
        JSONObject redeem = item.getJSONObject("redeem");
        long cost = redeem.optLong("cost");
        if (user.claimed.contains(itemId) || user.pendingItem(itemId)) {
            throw call.app.refusal(409, "already_claimed", 0);
        }
        long[] progress = item.has("unlock") ? user.progress(item.getJSONObject("unlock")) : null;
        if (progress != null && progress[0] < progress[1]) {
            throw call.app.refusal(409, "locked", 0);
        }
        if (user.points < cost) {
            throw call.app.refusal(402, "not_enough_points", cost - user.points);
        }
        user.points -= cost;
        String sku = redeem.optString("sku", null);
        JSONObject redemption = new JSONObject().put("id", "red-" + java.util.UUID.randomUUID())
                .put("itemId", itemId).put("points", cost).put("amount", redeem.optLong("amount"))
                .put("status", sku == null ? "complete" : "pending");
        if (sku == null) {
            user.earn(redeem.optLong("amount"));
            user.claimed.add(itemId);
        }
        user.redemptions.put(redemption.getString("id"), redemption);
        JSONObject redeemable = new JSONObject().put("sku", sku).put("image", redeem.optJSONObject("image"));
        return new JSONObject()
                .put("redemption", new JSONObject().put("id", redemption.getString("id"))
                        .put("status", redemption.getString("status")).put("points", cost))
                .put("reward", new JSONObject().put("_id", itemId).put("amount", redeem.optLong("amount"))
                        .put("assets", item.optJSONObject("assets")).put("redeemable", redeemable));
    }

    /**
     * sdk/v2/redemptions/{id}/complete?success=: the host app handed the item out (the item is
     * claimed) or could not (the points come back and the item can be redeemed again).
     */
    private Object completeRedemption(Call call) throws JSONException {
        User user = call.user();
        JSONObject redemption = user.redemptions.get(call.segments.get(0));
        if (redemption == null) {
            throw new Failure(404, "No redemption " + call.segments.get(0));
        }
        if (redemption.getString("status").equals("pending")) {
            if ("true".equals(call.params.get("success"))) {
                redemption.put("status", "complete");
                user.claimed.add(redemption.getString("itemId"));
            } else {
                redemption.put("status", "failed");
                user.points += redemption.getLong("points");
            }
        }
        return new JSONObject().put("status", redemption.getString("status")).put("balances", balances(user));
    }

    // ---------------------------------------------------------------- quests

    /**
     * The answer to WP_LOY_QUESTGROUPS_QUERY: the quest (the QUEST tactic offerId) as the user
     * stands in it, showing the asked group.
     */
    private static JSONObject quest(App app, User user, String offerId, int groupIndex) throws JSONException {
        JSONArray tactics = questsFor(app.tactics(), user);
        for (int i = 0; i < tactics.length(); i++) {
            JSONObject tactic = tactics.getJSONObject(i);
            if (tactic.getString("id").equals(offerId) && "QUEST".equals(tactic.optString("type"))) {
                JSONArray groups = tactic.getJSONArray("groups");
                return new JSONObject().put("offerId", offerId).put("questViewType", tactic.optString("viewType"))
                        .put("strategy", tactic.optString("strategy")).put("assets", tactic.optJSONObject("assets"))
                        .put("completed", tactic.getBoolean("completed"))
                        .put("currentGroupIndex", Math.max(0, Math.min(groupIndex, groups.length() - 1)))
                        .put("questGroups", groups);
            }
        }
        throw new Failure(404, "No quest " + offerId);
    }

    /**
     * The tactics with each quest as the user stands in it: a step whose reward the user claimed
     * is "claimed" (others keep the data's status); a group is "claimed" once its reward is,
     * "completed" once all its steps are, the first other one "current" and the rest "locked";
     * notifications count what waits to be claimed; currentGroup is the first unclaimed group.
     */
    private static JSONArray questsFor(JSONArray tactics, User user) throws JSONException {
        for (int i = 0; i < tactics.length(); i++) {
            JSONObject tactic = tactics.getJSONObject(i);
            if (!"QUEST".equals(tactic.optString("type"))) {
                continue;
            }
            JSONArray groups = tactic.getJSONArray("groups");
            int current = -1;
            for (int g = 0; g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                JSONArray steps = group.getJSONArray("steps");
                int claimedSteps = 0;
                int waiting = 0;
                int currentStep = -1;
                for (int s = 0; s < steps.length(); s++) {
                    JSONObject step = steps.getJSONObject(s);
                    if (user.claimed.contains(step.getJSONObject("reward").getString("_id"))) {
                        step.put("status", "claimed");
                        claimedSteps++;
                    } else {
                        waiting += "completed".equals(step.optString("status")) ? 1 : 0;
                        currentStep = currentStep == -1 ? s : currentStep;
                    }
                }
                String status;
                if (user.claimed.contains(group.getJSONObject("reward").getString("_id"))) {
                    status = "claimed";
                } else if (claimedSteps == steps.length()) {
                    status = "completed";
                    waiting = 1;
                } else {
                    status = current == -1 ? "current" : "locked";
                }
                current = current == -1 && !status.equals("claimed") ? g : current;
                group.put("status", status).put("notifications", waiting).put("currentStep", Math.max(currentStep, 0));
            }
            tactic.put("currentGroup", Math.max(current, 0)).put("completed", current == -1);
        }
        return tactics;
    }

    /** The home card with the components meant for some tags only (their "tags") left out for users without them. */
    private static JSONObject cardFor(JSONObject card, User user) throws JSONException {
        JSONObject own = new JSONObject(card.toString());
        JSONArray sections = own.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONArray components = sections.getJSONObject(i).optJSONArray("components");
            for (int c = components == null ? -1 : components.length() - 1; c >= 0; c--) {
                Set<String> tags = strings(components.getJSONObject(c).optJSONArray("tags"));
                tags.retainAll(user.tags);
                if (components.getJSONObject(c).has("tags") && tags.isEmpty()) {
                    components.remove(c);
                }
            }
        }
        return own;
    }

    /** sdk/analytics: only stored (see received). */
    private Object analytics(Call call) throws JSONException {
        return new JSONObject().put("stored", call.array().length());
    }

    /** sdk/notifications: marks each id read for the user of its installation. */
    private Object notifications(Call call) throws JSONException {
        JSONArray entries = call.array();
        User user = null;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            User owner = call.app.byInstallation(entry.optString("installationId"));
            user = owner != null ? owner : call.user();
            if (entry.has("id")) {
                user.read.add(entry.getString("id"));
            }
        }
        return new JSONObject().put("notifications", call.app.notifications(user != null ? user : call.user()));
    }

    /** sdk/dynamicPricing: the app's pricing tests, dated from now; none for the pricing control group. */
    private Object dynamicPricing(Call call) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject tests = call.app.data.optJSONObject("pricing");
        if (tests == null || call.app.settings(call.user()).optBoolean("pricingControlGroup")) {
            return reply;
        }
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; tests.names() != null && i < tests.names().length(); i++) {
            String key = tests.names().getString(i);
            JSONObject test = tests.getJSONObject(key);
            reply.put(key, new JSONObject()
                    .put("sku", test.getString("sku"))
                    .put("idPT", test.getString("idPT"))
                    .put("start", now + test.getLong("startOffsetDays") * DAY)
                    .put("end", now + test.getLong("endOffsetDays") * DAY)
                    .put("status", test.getString("status"))
                    .put("group", test.getString("group")));
        }
        return reply;
    }

    /**
     * ad/get: the first ad of the asked type whose tag (if it has one) is the asked tag, that has
     * the asked image/html, and that this user has not yet seen maxImpressions times.
     */
    private Object getAd(Call call) throws JSONException {
        JSONObject query = call.object().optJSONObject("payload");
        if (query == null) {
            throw new Failure(400, "Ad request without payload");
        }
        User user = call.user();
        JSONArray ads = call.app.list("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject entry = ads.getJSONObject(i);
            JSONObject ad = entry.getJSONObject("ad");
            String tag = entry.optString("tag");
            if (entry.getString("adType").equals(query.optString("adType"))
                    && (tag.isEmpty() || tag.equals(query.optString("tag")))
                    && !(query.optBoolean("image") && ad.isNull("image"))
                    && !(query.optBoolean("html") && ad.isNull("html"))
                    && user.adEvents(ad.getString("id"), "IMPRESSION") < entry.optInt("maxImpressions", Integer.MAX_VALUE)) {
                return new JSONObject().put("payload", ad);
            }
        }
        throw new Failure(404, "No ad for type '" + query.optString("adType") + "' and tag '" + query.optString("tag") + "'");
    }

    /** ad/track: counts the action (IMPRESSION, BTN_CLICKED, BTN_CLOSE, FAILED) per ad for the user. */
    private Object trackAd(Call call) throws JSONException {
        JSONObject payload = call.object().optJSONObject("payload");
        if (payload == null || !payload.has("contentInstanceId") || !payload.has("action")) {
            throw new Failure(400, "Ad tracking needs action and contentInstanceId");
        }
        User user = call.user();
        user.adEvents.merge(payload.getString("contentInstanceId") + "/" + payload.getString("action"), 1, Integer::sum);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("cdn/")) {
                serveFile(exchange, path.substring(4));
                return;
            }
            int status = 200;
            String body;
            try {
                body = String.valueOf(dispatch(exchange, path));
            } catch (Failure failure) {
                status = failure.status;
                body = error(failure.getMessage(), status, failure.extra);
            } catch (JSONException e) {
                status = 400;
                body = error("Malformed request: " + e.getMessage(), status);
            } catch (RuntimeException e) {
                status = 500;
                body = error("Server error: " + e, status);
            }
            send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized Object dispatch(HttpExchange exchange, String path) throws IOException, JSONException {
        Headers headers = exchange.getRequestHeaders();
        App app = apps.get(token(headers.getFirst("Authorization")));
        if (app == null) {
            throw new Failure(401, "Unknown app token");
        }
        String key = exchange.getRequestMethod() + " " + path;
        Endpoint endpoint = endpoints.get(key);
        List<String> segments = new ArrayList<>();
        for (Map.Entry<String, Endpoint> pattern : endpoints.entrySet()) {
            if (endpoint == null && pattern.getKey().contains("*")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                        pattern.getKey().replace(".", "\\.").replace("*", "([^/]+)")).matcher(key);
                if (m.matches()) {
                    endpoint = pattern.getValue();
                    for (int i = 1; i <= m.groupCount(); i++) {
                        segments.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        if (endpoint == null) {
            throw new Failure(404, "No call " + exchange.getRequestMethod() + " " + path);
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object body = text.isBlank() ? null : new JSONTokener(text).nextValue();
        List<JSONObject> log = received.computeIfAbsent(path, k -> new ArrayList<>());
        if (body instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) body).length(); i++) {
                log.add(((JSONArray) body).getJSONObject(i));
            }
        } else if (body instanceof JSONObject) {
            log.add((JSONObject) body);
        }
        return endpoint.handle(new Call(app, headers, query(exchange.getRequestURI()), segments, body));
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = cdnDir.resolve(URLDecoder.decode(path, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(cdnDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json; charset=utf-8",
                    error("No file " + path, 404).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, file.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String error(String message, int status) {
        return error(message, status, null);
    }

    private static String error(String message, int status, JSONObject extra) {
        try {
            JSONObject body = extra != null ? new JSONObject(extra.toString()) : new JSONObject();
            return body.put("message", message).put("code", String.valueOf(status)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app token of "Basic base64(token)"; null when absent or not Base64. */
    private static String token(String authorization) {
        if (authorization == null || !authorization.trim().startsWith("Basic ")) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(authorization.trim().substring(6).trim()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    // ---------------------------------------------------------------- state

    /** One request: its app, headers, query parameters and parsed JSON body. */
    private static final class Call {
        final App app;
        final Headers headers;
        final Map<String, String> params;
        /** The path segments that stand for the endpoint's "*"s. */
        final List<String> segments;
        final Object body;

        Call(App app, Headers headers, Map<String, String> params, List<String> segments, Object body) {
            this.app = app;
            this.headers = headers;
            this.params = params;
            this.segments = segments;
            this.body = body;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JSONObject object() {
            if (!(body instanceof JSONObject)) throw new Failure(400, "Expected a JSON object body");
            return (JSONObject) body;
        }

        JSONArray array() {
            if (!(body instanceof JSONArray)) throw new Failure(400, "Expected a JSON array body");
            return (JSONArray) body;
        }

        /** The caller: by X-Syrira-ID, else by X-Device-ID (a device not seen yet becomes a user). */
        User user() {
            User user = header("X-Syrira-ID") == null ? null : app.users.get(header("X-Syrira-ID"));
            if (user != null) {
                return user;
            }
            if (header("X-Device-ID") == null) {
                throw new Failure(400, "No X-Syrira-ID or X-Device-ID");
            }
            return app.user(header("X-Device-ID"), header("X-Syrira-ID"));
        }
    }

    /** An app of the data file and its users. */
    private static final class App {
        final JSONObject data;
        final String pkg;
        final Map<String, User> users = new HashMap<>();

        App(JSONObject data) throws JSONException {
            this.data = data;
            this.pkg = data.getString("package");
        }

        JSONArray list(String key) {
            return data.optJSONArray(key) != null ? data.optJSONArray(key) : new JSONArray();
        }

        /**
         * The user of this device; a new device gets a new user, keeping the syriraId the SDK
         * already holds when no other user has it.
         */
        User user(String deviceId, String syriraId) {
            for (User user : users.values()) {
                if (deviceId.equals(user.deviceId)) {
                    return user;
                }
            }
            User user = new User(deviceId, syriraId == null || users.containsKey(syriraId) ? null : syriraId, list("inventory"));
            users.put(user.syriraId, user);
            return user;
        }

        User byInstallation(String installationId) {
            for (User user : users.values()) {
                if (user.installationId.equals(installationId)) {
                    return user;
                }
            }
            return null;
        }

        /** The app's settings with the overrides of settings.users[username] applied. */
        JSONObject settings(User user) {
            try {
                JSONObject settings = new JSONObject(data.optJSONObject("settings") != null ? data.getJSONObject("settings").toString() : "{}");
                JSONObject users = settings.optJSONObject("users");
                JSONObject own = users != null && user.username != null ? users.optJSONObject(user.username) : null;
                for (int i = 0; own != null && i < own.names().length(); i++) {
                    settings.put(own.names().getString(i), own.get(own.names().getString(i)));
                }
                return settings;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The app's loyalty data (theme, home card, tactics); empty when it has none. */
        JSONObject loyalty() {
            return data.optJSONObject("loyalty") != null ? data.optJSONObject("loyalty") : new JSONObject();
        }

        /**
         * The tactics as of now: one with a time window ("startsInMinutes", "endsInMinutes" from
         * now) is inactive until it starts, its time left being its start, then active until its
         * end (time left: epoch seconds); the others keep the status the data gives them.
         */
        JSONArray tactics() throws JSONException {
            JSONArray tactics = new JSONArray();
            JSONArray all = loyalty().optJSONArray("tactics") != null ? loyalty().getJSONArray("tactics") : new JSONArray();
            long now = System.currentTimeMillis();
            for (int i = 0; i < all.length(); i++) {
                JSONObject tactic = new JSONObject(all.getJSONObject(i).toString());
                if (tactic.has("endsInMinutes")) {
                    long start = now + tactic.optLong("startsInMinutes") * 60000;
                    long end = now + tactic.getLong("endsInMinutes") * 60000;
                    tactic.put("status", now < start ? "inactive" : "active").put("timeLeft", (now < start ? start : end) / 1000);
                    tactic.remove("startsInMinutes");
                    tactic.remove("endsInMinutes");
                }
                tactics.put(tactic);
            }
            return tactics;
        }

        /**
         * The loyalty item with this id: a tactic (as an OFFER item), else a reward group or
         * reward of the spend points (as the user sees it), else an earn points group; null for none.
         */
        JSONObject loyaltyItem(String id, User user) throws JSONException {
            JSONArray tactics = tactics();
            for (int i = 0; i < tactics.length(); i++) {
                JSONObject tactic = tactics.getJSONObject(i);
                if (tactic.getString("id").equals(id)) {
                    return new JSONObject().put("id", id).put("itemType", "OFFER")
                            .put("assets", tactic.optJSONObject("assets"))
                            .put("currentGroup", tactic.optInt("currentGroup")).put("groups", tactic.optJSONArray("groups"));
                }
            }
            JSONObject item = spendPointsItem(id, user);
            return item != null ? item : earnPointsGroup(id);
        }

        /**
         * The spend points as the user sees them: each reward with its price (the cost of its
         * redeem block) and whether the user has claimed it.
         */
        JSONObject spendPoints(User user) throws JSONException {
            JSONObject spendPoints = new JSONObject(loyalty().optJSONObject("spendPoints") != null
                    ? loyalty().getJSONObject("spendPoints").toString() : "{\"rewardGroups\": []}");
            JSONArray groups = spendPoints.getJSONArray("rewardGroups");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray rewards = groups.getJSONObject(i).getJSONArray("rewards");
                for (int j = 0; j < rewards.length(); j++) {
                    JSONObject reward = rewards.getJSONObject(j);
                    reward.put("id", reward.getString("_id"))
                            .put("price", new JSONObject().put("points", reward.getJSONObject("redeem").optLong("cost")))
                            .put("status", user.claimed.contains(reward.getString("_id")) ? "claimed" : "available");
                }
            }
            return spendPoints;
        }

        /**
         * A reward group of the spend points as a REWARD_GROUP item (with its rewards), or one of
         * their rewards as a REWARD item with the user's balances; null for none.
         */
        JSONObject spendPointsItem(String id, User user) throws JSONException {
            JSONArray groups = spendPoints(user).getJSONArray("rewardGroups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (group.getString("_id").equals(id)) {
                    return new JSONObject().put("id", id).put("itemType", "REWARD_GROUP")
                            .put("assets", group.optJSONObject("assets")).put("rewards", group.getJSONArray("rewards"));
                }
                JSONArray rewards = group.getJSONArray("rewards");
                for (int j = 0; j < rewards.length(); j++) {
                    if (rewards.getJSONObject(j).getString("_id").equals(id)) {
                        return new JSONObject(rewards.getJSONObject(j).toString()).put("itemType", "REWARD")
                                .put("balances", balances(user));
                    }
                }
            }
            return null;
        }

        /**
         * An earn points reward group (loyalty.earnPoints) as a REWARD_GROUP item: each way to earn
         * with the points its action gives (app.actions).
         */
        JSONObject earnPointsGroup(String id) throws JSONException {
            JSONArray groups = loyalty().optJSONArray("earnPoints") != null ? loyalty().getJSONArray("earnPoints") : new JSONArray();
            JSONObject actions = data.optJSONObject("actions") != null ? data.getJSONObject("actions") : new JSONObject();
            for (int i = 0; i < groups.length(); i++) {
                if (groups.getJSONObject(i).getString("id").equals(id)) {
                    JSONArray ways = groups.getJSONObject(i).getJSONArray("ways");
                    JSONArray rewards = new JSONArray();
                    for (int j = 0; j < ways.length(); j++) {
                        rewards.put(new JSONObject().put("assets", ways.getJSONObject(j).optJSONObject("assets"))
                                .put("points", actions.optLong(ways.getJSONObject(j).getString("action"))));
                    }
                    return new JSONObject().put("id", id).put("itemType", "REWARD_GROUP").put("rewards", rewards);
                }
            }
            return null;
        }

        /** The reward group (anywhere in the loyalty data) with this id, as a REWARD_GROUP item; null for none. */
        JSONObject rewardGroup(String id) throws JSONException {
            JSONObject group = findWith(loyalty(), id, "rewards");
            return group == null ? null : new JSONObject().put("id", id).put("itemType", "REWARD_GROUP")
                    .put("assets", group.optJSONObject("assets")).put("rewards", group.getJSONArray("rewards"));
        }

        /** The loyalty item with this id (as "id" or "_id") that has a "redeem" block; null for none. */
        JSONObject redeemable(String id) {
            return findWith(loyalty(), id, "redeem");
        }

        /** The object with this id (as "id" or "_id") that has the key; null for none. */
        private static JSONObject findWith(Object node, String id, String key) {
            if (node instanceof JSONObject) {
                JSONObject object = (JSONObject) node;
                if (object.has(key) && (id.equals(object.optString("id")) || id.equals(object.optString("_id")))) {
                    return object;
                }
                for (int i = 0; object.names() != null && i < object.names().length(); i++) {
                    JSONObject found = findWith(object.opt(object.names().optString(i)), id, key);
                    if (found != null) {
                        return found;
                    }
                }
            } else if (node instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) node).length(); i++) {
                    JSONObject found = findWith(((JSONArray) node).opt(i), id, key);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * A refused redemption, with the dialog's title and description per language from
         * loyalty.refusals[reason]; "%d" in the description is the number given (points missing).
         */
        Failure refusal(int status, String reason, long number) throws JSONException {
            JSONObject texts = loyalty().optJSONObject("refusals") != null ? loyalty().getJSONObject("refusals").optJSONObject(reason) : null;
            Failure failure = new Failure(status, reason);
            if (texts != null) {
                JSONObject description = new JSONObject();
                JSONObject given = texts.getJSONObject("description");
                for (int i = 0; i < given.names().length(); i++) {
                    String language = given.names().getString(i);
                    description.put(language, String.format(given.getString(language), number));
                }
                failure.extra = new JSONObject().put("title", texts.getJSONObject("title")).put("description", description);
            }
            return failure;
        }

        /** The offers that carry at least one of the tags. */
        JSONArray offers(Set<String> tags) throws JSONException {
            JSONArray offers = new JSONArray();
            JSONArray all = list("offers");
            for (int i = 0; i < all.length(); i++) {
                Set<String> own = strings(all.getJSONObject(i).optJSONArray("tags"));
                own.retainAll(tags);
                if (!own.isEmpty()) {
                    offers.put(all.getJSONObject(i));
                }
            }
            return offers;
        }

        /** Notifications the user has reached (minPoints) and not read. */
        int unread(User user) {
            int count = 0;
            JSONArray all = list("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject notification = all.optJSONObject(i);
                if (!user.read.contains(notification.optString("id")) && user.points >= notification.optLong("minPoints")) {
                    count++;
                }
            }
            return count;
        }

        JSONObject notifications(User user) throws JSONException {
            return new JSONObject().put("total", unread(user)).put("enabled", settings(user).optBoolean("notificationsEnabled", true));
        }
    }

    /** One user of an app (one device). */
    private static final class User {
        final String syriraId;
        final String installationId = java.util.UUID.randomUUID().toString();
        final String deviceId;
        String username;
        /** Points to spend now, and all points ever earned. */
        long points;
        long earned;
        /** Loyalty items the user has claimed, and the redemptions by id. */
        final Set<String> claimed = new HashSet<>();
        final Map<String, JSONObject> redemptions = new HashMap<>();
        final Set<String> tags = new HashSet<>();
        final Set<String> read = new HashSet<>();
        /** The user's own copy of the app's inventory, so later calls can change an item's status. */
        final JSONArray inventory;
        /** Ad tracking counts by "adId/action". */
        final Map<String, Integer> adEvents = new HashMap<>();
        /** The tactic statuses the SDK reported for this user (WP_TACTIC_STATUS_UPDATE_COMMAND), by offer id. */
        final Map<String, String> tacticStatus = new HashMap<>();

        User(String deviceId, String syriraId, JSONArray inventory) {
            this.deviceId = deviceId;
            this.syriraId = syriraId != null ? syriraId : java.util.UUID.randomUUID().toString();
            try {
                this.inventory = new JSONArray(inventory.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        void earn(long amount) {
            points += amount;
            earned += amount;
        }

        /** Whether a redemption of this item still waits for the host app. */
        boolean pendingItem(String itemId) throws JSONException {
            for (JSONObject redemption : redemptions.values()) {
                if (redemption.getString("itemId").equals(itemId) && redemption.getString("status").equals("pending")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The loyalty data as this user sees it (a copy): an item with an "unlock" rule is unlocked
         * once the user meets it and locked before, with its progress as its accumulator; a
         * redeemable item the user has claimed is "claimed".
         */
        Object withState(Object node) throws JSONException {
            if (node instanceof JSONArray) {
                JSONArray copy = new JSONArray();
                for (int i = 0; i < ((JSONArray) node).length(); i++) {
                    copy.put(withState(((JSONArray) node).get(i)));
                }
                return copy;
            }
            if (!(node instanceof JSONObject)) {
                return node;
            }
            JSONObject object = (JSONObject) node;
            JSONObject copy = new JSONObject();
            for (int i = 0; object.names() != null && i < object.names().length(); i++) {
                copy.put(object.names().getString(i), withState(object.get(object.names().getString(i))));
            }
            if (object.has("unlock")) {
                long[] progress = progress(object.getJSONObject("unlock"));
                copy.put("status", progress[0] < progress[1] ? "locked" : "unlocked").put("accumulators",
                        new JSONArray().put(new JSONObject().put("current", progress[0]).put("total", progress[1])));
            }
            if (object.has("redeem") && claimed.contains(object.optString("id", object.optString("_id")))) {
                copy.put("status", "claimed");
            }
            return copy;
        }

        /** How far the user is on an unlock rule, {current, total}: points earned, or items claimed. */
        long[] progress(JSONObject unlock) throws JSONException {
            if (unlock.has("earned")) {
                return new long[]{Math.min(earned, unlock.getLong("earned")), unlock.getLong("earned")};
            }
            JSONArray items = unlock.getJSONArray("claimed");
            long done = 0;
            for (int i = 0; i < items.length(); i++) {
                done += claimed.contains(items.getString(i)) ? 1 : 0;
            }
            return new long[]{done, items.length()};
        }

        int adEvents(String adId, String action) {
            return adEvents.getOrDefault(adId + "/" + action, 0);
        }

        /** The items whose type and status are among the given ones. */
        JSONArray inventory(Set<String> types, Set<String> statuses) throws JSONException {
            JSONArray items = new JSONArray();
            for (int i = 0; i < inventory.length(); i++) {
                JSONObject item = inventory.getJSONObject(i);
                if (types.contains(item.optString("type")) && statuses.contains(item.optString("status"))) {
                    items.put(item);
                }
            }
            return items;
        }
    }

    /** An error answered as {"message", "code"} with its status. */
    private static final class Failure extends RuntimeException {
        final int status;
        /** More for the error body, such as the texts a dialog shows. */
        JSONObject extra;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
