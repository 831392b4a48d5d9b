/*
 * Serves as the single process-wide entry point of an SDK that records app events, stores them
 * locally and flushes them to a backend, and that also drives loyalty, redemption, pricing and
 * interstitial ad features. A start call validates its input, creates fresh identity records and
 * two single-thread executors, then queues initialize on sPubQueue. initialize builds the
 * encrypted stores, the network client, the flush layer and analytics, and ends by requesting the
 * start configuration. Most public tracking methods check that sContext is set and then queue work
 * on sPubQueue, so these tasks run one at a time, in submission order, behind the initialize task.
 * Queued events reach transmitMessage, which filters them, stamps a header, saves them to the
 * database and triggers a flush. Listeners are attached either to the flush layer or to a single
 * message through its client id.
 */
package com.syrira.syriraSDK;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.common.GoogleApiAvailability;
import com.safedk.android.utils.Logger;
import com.syrira.syriraSDK.config.AdRecord;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.core.config.db.DatabaseLayer;
import com.syrira.syriraSDK.core.config.db.DatabaseLayerImpl;
import com.syrira.syriraSDK.core.config.prefs.MapPrefsStore;
import com.syrira.syriraSDK.core.config.prefs.PrefsStore;
import com.syrira.syriraSDK.storage.receiver.AdEventReceiver;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.network.request.SyriraApiImpl;
import com.syrira.syriraSDK.image.loader.ImageDisplayer;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.sound.loader.SoundLoaderHolder;
import com.syrira.syriraSDK.engine.analytics.Analytics;
import com.syrira.syriraSDK.engine.flush.EventRegistry;
import com.syrira.syriraSDK.engine.flush.FlushLayer;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.pricing.PricingCenter;
import com.syrira.syriraSDK.pricing.model.DptRecord;
import com.syrira.syriraSDK.engine.start.StartConfigCallback;
import com.syrira.syriraSDK.api.AdType;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.IAdListener;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.api.LoyaltyListener;
import com.syrira.syriraSDK.api.NotificationBalanceListener;
import com.syrira.syriraSDK.api.NotificationCallback;
import com.syrira.syriraSDK.api.NotificationListener;
import com.syrira.syriraSDK.api.RedeemListener;
import com.syrira.syriraSDK.api.RedemptionCallback;
import com.syrira.syriraSDK.api.RewardUnlockListener;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.api.StoreItem;
import com.syrira.syriraSDK.interstitial.InterstitialEvent;
import com.syrira.syriraSDK.interstitial.ui.InterstitialActivity;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.iad.IAdAsset;
import com.syrira.syriraSDK.loyalty.model.iad.IAdChild;
import com.syrira.syriraSDK.loyalty.model.iad.IAdContent;
import com.syrira.syriraSDK.loyalty.model.iad.IAdModel;
import com.syrira.syriraSDK.loyalty.model.iad.IAdResponse;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.loyalty.ui.Orientation;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;
import com.syrira.syriraSDK.utils.AesCipher;
import com.syrira.syriraSDK.utils.ConnectivityChecker;
import com.syrira.syriraSDK.utils.CountryResolver;
import com.syrira.syriraSDK.utils.DeviceIdProvider;
import com.syrira.syriraSDK.utils.ScreenMetrics;
import com.syrira.syriraSDK.utils.ServerUrls;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.json.JsonHelper;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Syrira {

  /**
   * Redemption ids handed to the app's redeem listener and not yet completed. The timeout task
   * checks membership here to decide whether to report a failure.
   */
  private List<String> pendingRedemptions;
  /**
   * Only the transaction from the most recent setRewardInProgress call is kept. It is passed to
   * the completion callback for whichever redemption finishes.
   */
  private LoyTransaction mTransaction;
  private Context sContext = null;
  private static Syrira instance = null;
  public SyriraApi networkManager;
  InterstitialEvent interstitial;
  public boolean sLoyaltyShown = false;
  DeviceIdentity userData;
  private AdRecord applicationData;
  public PreferencesStore sSessionHandler;
  public PricingCenter sPricingCenter;
  private LoyaltyManager sLoyalty;
  /**
   * The elapsedRealtime of the last move to the foreground. The background handler subtracts it to
   * measure one foreground stretch.
   */
  private long sOnResumeTime;
  /**
   * Foreground milliseconds accumulated across sessions. It is reset only after passing the
   * 15-second threshold in onBackground.
   */
  private long sTime;
  /**
   * Single-thread executor that runs initialize and most public requests, so their work is
   * serialized in submission order. Redemption timeouts are also scheduled on it.
   */
  private ScheduledThreadPoolExecutor sPubQueue;
  private ImageDisplayer mImageLoader;
  private SoundLoaderHolder mDataLoader;
  public Analytics analytics;
  private DatabaseLayer mDatabaseLayer;
  private FlushLayer mFlushLayer;
  private DeviceIdProvider googleAdvertisingHelper;
  private MessageBuilder xnEventBuilder;
  /**
   * Second single-thread executor. In this class only its shutdown state is consulted, by
   * dumpEvents.
   */
  private ScheduledThreadPoolExecutor pool;
  private AdEventReceiver broadcastReceiver;
  private StartListener mStartListener;
  private StartConfigCallback mStartConfigCallback;
  private NotificationListener mNotificationListener;
  public boolean backEndSound;
  private boolean publisherSound;
  private boolean isRTL;
  private String mStoreName;
  private String mStoreSessionId;
  /**
   * Event types, or payload actions, that isExcludedEvent refuses to send. An entry of "*" blocks
   * every event.
   */
  private ArrayList<String> excludeEvents;
  private boolean isUserNameChanged;
  private long mStoreImpressionTimeStamp;
  private RedeemListener redeemListener;
  private RedemptionCallback redemptionListener;
  /**
   * Maps a redemption id to its pending timeout future, so that a completion can cancel the
   * timeout.
   */
  private Map<String, ScheduledFuture<?>> redemptionTimeoutTimers;
  private boolean adTrackFlag = false;
  /**
   * Set by cancelAdRequest and consumed by downloadAdImages, which then drops the prepared ad
   * instead of loading its images. The error path in showAd also clears it.
   */
  boolean isAdCanceled;
  /**
   * When true, transmitMessage discards every event before filtering or storage.
   */
  public boolean lockSDK;

  /**
   * Receives the device id when none was cached. It stores the id on userData and under device_id
   * in preferences, so later starts skip the lookup, and then sends the start request.
   */
  @SuppressWarnings({"FieldCanBeLocal"}) private final DeviceIdProvider.DeviceIdCallback googleAdvCallback = deviceUserId -> {
    userData.deviceId = deviceUserId;
    sSessionHandler.putString("device_id", deviceUserId);
    setUsernameRequestStart();
  };
  /**
   * Measures foreground time through ActivityMonitor callbacks registered in initialize.
   */
  private final ActivityMonitor.ActivityListener coreSdkMonitor = new ActivityMonitor.ActivityListenerAdapter() {
    @Override public void onForeground() {
      sOnResumeTime = SystemClock.elapsedRealtime();
    }

    @Override public void onBackground() {
      long onPauseTime = SystemClock.elapsedRealtime();
      // Example: 10 s in the foreground followed by a move to background adds 10000 to sTime,
      // which is too little to track. Another 8 s later brings the total to 18000, which passes
      // the check and tracks 18 seconds. Shorter totals are kept and carried into the next session
      // instead of being discarded.
      sTime += onPauseTime - sOnResumeTime;
      // Only sessions longer than 15 seconds are tracked
      if (sTime > 15000) {
        // Integer division truncates to whole seconds, so 18900 ms is reported as 18.
        trackTime(sTime / 1000);
        sTime = 0;
      } else {
        Logger2.debug("Tracked time: ".concat(String.valueOf(sTime)));
        Logger2.debug("Tracked time is less than 15 seconds so isn't written to database");
      }
      // A flush is attempted on every move to the background, whether or not time was tracked.
      dumpEvents();
    }
  };

  /**
   * Thread groups used to name the threads of the two executors created in startSDK.
   */
  private final ThreadGroup API_THREAD_GROUP = new ThreadGroup("wp_api");
  private final ThreadGroup OUTGOING_THREAD_GROUP = new ThreadGroup("wp_outgoing");
  private Syrira() {}

  /**
   * Lazily creates the one instance. The method lock already serializes callers, and the inner
   * block repeats the null check under the class lock.
   */
  public static synchronized Syrira getInstance() {
    if (instance == null) {
      synchronized (Syrira.class) {
        if (instance == null) {
          instance = new Syrira();
        }
      }
    }
    return instance;
  }

  /**
   * Reads the boolean syrira_debug entry from the application's manifest meta-data. A missing
   * entry, a missing meta-data bundle or an unknown package all give false, and startSDK uses the
   * result to switch debug logging.
   */
  private boolean getMetaDataBoolean(@NonNull Context context) {
    boolean isEnable = false;
    try {
      ApplicationInfo applicationInfo =
          context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      isEnable = applicationInfo.metaData != null && applicationInfo.metaData.getBoolean("syrira_debug");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return isEnable;
  }

  /**
   * Runs on sPubQueue, queued by startSDK, and builds every collaborator that the public methods
   * depend on. The order matters: the stores and the network client must exist before
   * StartConfigCallback and FlushLayer are wired together. startRequest runs last because it may
   * immediately start the configuration request that uses all of them.
   */
  private void initialize(Context context, @Nullable String storeToken, String userName, HashMap<String, String> kvp) {
    // ActivityMonitor is created and registered only once per process, so repeated starts reuse
    // the same monitor, while the addListener call below runs each time.
    if (ActivityMonitor.instance == null) {
      ActivityMonitor.instance = new ActivityMonitor();
      ActivityMonitor.instance.register(context);
    }
    ActivityMonitor activityMonitor = ActivityMonitor.instance;
    // Initialize loadImages Instance
    mImageLoader = new ImageDisplayer(context);
    mDataLoader = new SoundLoaderHolder(context);
    // The cipher is keyed from the package name and is shared by both preference stores and the
    // database layer.
    AesCipher aesCipher = new AesCipher(applicationData.packageName);
    activityMonitor.addListener(coreSdkMonitor);

    ConnectivityChecker.getInstance(sContext).registerNetworkObserver();
    redemptionTimeoutTimers = new HashMap<>();
    pendingRedemptions = new ArrayList<>();
    // Both prefs files are named after the token passed in, so each token gets its own stored
    // state. Both use the cipher built from applicationData.packageName.
    PrefsStore prefsStore = new PrefsStore(sContext, storeToken + ".xnd_sdk_prefs", aesCipher);
    sSessionHandler = new PreferencesStore(prefsStore);
    MapPrefsStore mapPrefStore = new MapPrefsStore(sContext, storeToken + ".xnd_sdk_map_prefs", aesCipher);
    PreferencesStore spStateHandler = new PreferencesStore(mapPrefStore);
    networkManager = new SyriraApiImpl(ServerUrls.appsBaseUrl, userData, applicationData);
    CountryResolver countryResolver = new CountryResolver(context);
    Locale detectedLocale = countryResolver.detectCountry();
    // ZZ is used as the country code when no locale can be detected.
    userData.country = detectedLocale != null ? detectedLocale.getCountry() : "ZZ";
    // Latitude and longitude default to 0.0 when the resolver has no last known location.
    Location location = new Location("");
    double longitude = countryResolver.lastLocation == null ? 0.0 : countryResolver.lastLocation.getLongitude();
    double latitude = countryResolver.lastLocation != null ? countryResolver.lastLocation.getLatitude() : 0.0;
    location.setLongitude(longitude);
    location.setLatitude(latitude);
    userData.location = location;
    mDatabaseLayer = new DatabaseLayerImpl(context, aesCipher);
    mFlushLayer = new FlushLayer();
    // The start callback and the flush layer share the same database, stores, identity objects and
    // network client. The flush layer also gets the serial queue as its executor, a fair
    // one-permit semaphore and an empty list of ad type names.
    mStartConfigCallback = new StartConfigCallback(mDatabaseLayer, sSessionHandler, spStateHandler, mFlushLayer, userData, applicationData, networkManager);
    mFlushLayer.startConfigCallback = mStartConfigCallback;
    mFlushLayer.databaseLayer = mDatabaseLayer;
    mFlushLayer.executor = sPubQueue;
    mFlushLayer.networkManager = networkManager;
    mFlushLayer.eventRegistry = new EventRegistry();
    mFlushLayer.semaphore = new Semaphore(1, true);
    mFlushLayer.adTypeNames = new ArrayList<>();
    sPricingCenter = new PricingCenter(mDatabaseLayer, spStateHandler);
    xnEventBuilder = new MessageBuilder();
    analytics = new Analytics(networkManager, sSessionHandler, userData, applicationData);
    LoyaltyManager loyaltyManager = LoyaltyManager.getInstance();
    sLoyalty = loyaltyManager;
    sLoyalty.init(analytics);
    loyaltyManager.sessionHandler = sSessionHandler;
    try {
      // Server strings cached from an earlier start are loaded here. With nothing cached, the
      // empty string fails to parse, the exception is printed and serverStrings is left unchanged.
      loyaltyManager.serverStrings = new JSONObject(sSessionHandler.getStringOr("local_strings_map", ""));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    sLoyalty.densityDpi = displayMetrics.densityDpi;
    // A start listener reaches the start callback only if setStartListener was called before this
    // task runs. Setting one later only updates the field in this class.
    if (mStartListener != null) {
      mStartConfigCallback.startListener = mStartListener;
    }
    if (kvp != null) {
      mStartConfigCallback.kvp = kvp;
      // RTL is read from the kvp map, and a missing or non-true value gives false.
      isRTL = Boolean.parseBoolean(kvp.get("RTL"));
    }
    googleAdvertisingHelper = new DeviceIdProvider(googleAdvCallback);
    // A null or empty username is replaced with wp_anonymous. It is compared with the stored
    // username before being overwritten, and a difference sets a flag that setUsernameRequestStart
    // forwards once to the start request.
    if (TextUtils.isEmpty(userName)) {
      userName = "wp_anonymous";
    }
    boolean isTheSame = userName.equals(sSessionHandler.getString("username"));
    isUserNameChanged = !isTheSame;
    sSessionHandler.putString("username", userName);
    userData.username = userName;
    userData.timeZone = TimeZone.getDefault().getID();
    userData.carrier = SyriraUtils.getCarrier(context);
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    userData.language = language + "-" + country;
    applicationData.appVersion = SyriraUtils.getAppVersion(context);
    applicationData.sdkVersion = "4.1.4";
    applicationData.userAgent = String.format("SyriraSDK-%s/Android/%s", "4.1.4", "4.1.4");
    ScreenMetrics screenMetrics = new ScreenMetrics();
    screenMetrics.update(displayMetrics);
    interstitial = new InterstitialEvent(xnEventBuilder, screenMetrics);

    // The receiver is given the same network client and interstitial used by getAd and showAd.
    registerBroadcastReceiver(networkManager, interstitial, storeToken, adTrackFlag);
    int verificationCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    // Called last, once every field above is ready.
    startRequest(sContext);
  }

  /**
   * Registers one receiver for connectivity changes and the three ad actions. Later calls do
   * nothing because the field is already set, so the receiver keeps the arguments from its first
   * registration. It is not exported, so only broadcasts from this app reach it.
   */
  private void registerBroadcastReceiver(SyriraApi networkManager, InterstitialEvent interstitial,
      String key, boolean adTrack) {
    if (broadcastReceiver == null) {
      broadcastReceiver = new AdEventReceiver(networkManager, interstitial, key, adTrack);
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction("BTN_CLICKED");
      filter.addAction("BTN_CLOSE");
      filter.addAction("INT_OPENED");
      ContextCompat.registerReceiver(sContext, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
  }

  // Starts the activity only when an intent is present
  public static void startActivitySafely(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  /**
   * Example: a redemption registered now is reported as failed after 7 seconds if it is still in
   * pendingRedemptions. A completion that arrives earlier removes the id and cancels this future.
   */
  private void scheduleRedemptionTimeout(String redemptionID) {
    final ScheduledFuture<?> timeoutFuture =
        sPubQueue.schedule(() -> {
          if (pendingRedemptions.contains(redemptionID)) {
            redemptionIsCompleted(false, redemptionID);
          }
        }, 7, TimeUnit.SECONDS);

    redemptionTimeoutTimers.put(redemptionID, timeoutFuture);
  }

  /**
   * Defaults to true until trackFirstRun stores false, so a fresh install reports its first run
   * once.
   */
  private boolean firstRunChecker() {
    return sSessionHandler.getBoolean("is xanadu app first launched", true);
  }

  /**
   * Passes a username change to the start callback only once, clearing the flag so that a later
   * start request is not marked as changed again.
   */
  private void setUsernameRequestStart() {
    if (isUserNameChanged) {
      mStartConfigCallback.userNameChanged = true;
      isUserNameChanged = false;
    }
    mStartConfigCallback.start();
  }

  /**
   * Uses the cached device id when present and starts at once. Otherwise the id is requested
   * asynchronously and googleAdvCallback continues the flow. It returns early if the session store
   * does not exist yet.
   */
  private void startRequest(Context context) {
    if (sSessionHandler == null) return;
    String sessionDeviceId = sSessionHandler.getString("device_id");
    if (sessionDeviceId != null) {
      userData.deviceId = sessionDeviceId;
      setUsernameRequestStart();
    } else {
      googleAdvertisingHelper.requestDeviceId(context);
    }
  }

  /**
   * Validates the context and token, then replaces the identity and app records, creates a new
   * session id, resets the timing state and creates both executors. domainName and clientKey are
   * not used here. initialize is queued rather than run directly, so the calling thread returns at
   * once.
   */
  private synchronized Syrira startSDK(@NonNull Context context, @Nullable String domainName, @NonNull String storeToken, @Nullable String clientKey,
      Locale locale, @Nullable String username, boolean adTrack, @Nullable HashMap<String, String> kvpMap) {
    if (context == null) throw new IllegalArgumentException("valid context is required");
    if (storeToken == null || storeToken.length() == 0)
      throw new IllegalArgumentException("valid appToken is required");
    Logger2.debugEnabled = getMetaDataBoolean(context);
    String packageId = context.getPackageName();
    Logger2.info("---------------- Syrira SDK v4.1.4 -----------------");
    Logger2.info("Starting session...");
    Logger2.info("AppToken : ".concat(String.valueOf(storeToken)));
    Logger2.info("PackageName : ".concat(String.valueOf(packageId)));
    Logger2.info("BaseURL : " + ServerUrls.appsBaseUrl);
    Logger2.info("ImagesURL : " + ServerUrls.cdnBaseUrl);
    Logger2.info("UserName : ".concat(String.valueOf(username)));
    Logger2.info("FlatBuffer : ".concat(String.valueOf(adTrack)));
    if (kvpMap != null) Logger2.info("Kvp :" + kvpMap.toString());
    Logger2.info("------------------------------------------------------------------------------------");
    // The application context is kept, so the singleton holds no activity.
    sContext = context.getApplicationContext();
    userData = new DeviceIdentity();
    applicationData = new AdRecord(packageId, storeToken);
    // A null locale, or one whose string form is empty, falls back to the device default.
    if (locale == null || TextUtils.isEmpty(locale.toString())) {
      userData.locale = Locale.getDefault();
    } else {
      userData.locale = locale;
    }
    applicationData.flatBuffersFormat = adTrack;
    String sessionId = UUID.randomUUID().toString();
    userData.sessionId = sessionId;
    sOnResumeTime = SystemClock.elapsedRealtime();
    sTime = 0;
    sPubQueue = new ScheduledThreadPoolExecutor(1, runnable -> new Thread(API_THREAD_GROUP, runnable));
    // setRemoveOnCancelPolicy removes cancelled tasks, such as redemption timeouts, from the queue
    // right away. It exists only from API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) sPubQueue.setRemoveOnCancelPolicy(true);
    pool = new ScheduledThreadPoolExecutor(1, runnable -> new Thread(OUTGOING_THREAD_GROUP, runnable));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) pool.setRemoveOnCancelPolicy(true);
    // initialize receives the package name as its token argument, so both preference file names
    // are derived from the package name.
    sPubQueue.execute(() -> instance.initialize(context, packageId, username, kvpMap));
    return this;
  }

  /**
   * Forwards to startSDK with adTrack false and no kvp map.
   */
  public synchronized Syrira startSession(Context context, String storeToken, Locale locale, String username) {
    return startSDK(context, null, storeToken, null, locale, username, false, null);
  }

  @SuppressWarnings({"WeakerAccess"}) public synchronized Syrira startSession(Context context,
      String storeToken, Locale locale, String userName,
      HashMap<String, String> kvpMap) {
    // Forwards to startSDK with adTrack false and the given kvp map.
    return startSDK(context, null, storeToken, null, locale, userName, false, kvpMap);
  }

  public synchronized Syrira startSession(Context context, String storeToken, Locale locale,
      String username, boolean adTrack, HashMap<String, String> kvpMap) {
    return startSDK(context, null, storeToken, null, locale, username, adTrack, kvpMap);
  }

  /**
   * Always throws IllegalArgumentException and never starts a session.
   */
  public synchronized Syrira customStartSession(Context context, @NonNull String domainName, @NonNull String storeToken, @Nullable String clientKey, Locale locale, String userName, boolean adTrack, @Nullable HashMap<String, String> kvpMap, boolean isRequestCheck) {
    String errorMessage = "You are must call this function only on debug mode. You should call startSession(Context context, String appToken, Locale locale, String userName, HashMap<String, String> kvpMap) instead.";
    throw new IllegalArgumentException(errorMessage);
  }

  public ArrayList<String> getExcludeEvents() {
    return excludeEvents;
  }

  public void setExcludeEvents(ArrayList<String> excludeEvents) {
    this.excludeEvents = excludeEvents;
  }

  /**
   * Returns true when an event must not be sent. For INAPP_ACTION and DP_EVENT messages the
   * payload action is checked against the list first; after that the message type itself is
   * matched, and a "*" entry excludes everything. Example: with the list ["X"], a message of type
   * X is excluded and any other type passes. A message missing the expected keys throws
   * JSONException, which is caught and reported as not excluded.
   */
  public boolean isExcludedEvent(JSONObject messageData) {
    try {
      String messageType = messageData.getString("type");
      if (messageType.equals("INAPP_ACTION") || messageType.equals("DP_EVENT")) {
        JSONObject payloadData = messageData.getJSONObject("payload");
        String payloadAction = payloadData.getString("action");
        if (SyriraUtils.checkEqualsExcluded(payloadAction, excludeEvents)) {
          return true;
        }
      }
      if (excludeEvents != null && !excludeEvents.isEmpty()) {
        for (String item : excludeEvents) {
          if (messageType.equals(item) || item.equals("*")) {
            return true;
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Common final step for queued events. Everything is dropped while lockSDK is set or when the
   * event is excluded. Otherwise the event is saved with a fresh header, any callback is linked to
   * the header's client id so responses can be routed back, and a flush is attempted.
   */
  private void transmitMessage(JSONObject rawEvent, EventListener<?> callback) {
    if (lockSDK) {
      Logger2.debug("Syrira SDK is Locked for this User(no TrackEvents, no SendEvents)");
      return;
    }
    if (isExcludedEvent(rawEvent)) return;
    try {
      String syriraID = sSessionHandler.getString("syrira_id");
      // Events are only stored once a syrira_id exists. Events sent before that are logged and
      // dropped, not queued.
      if (syriraID != null) {
        JSONObject messageHeader = getMessageHeader();
        JSONObject event = MessageBuilder.appendHeader(messageHeader, rawEvent);
        mDatabaseLayer.save(event);
        if (callback != null) {
          String clientId = messageHeader.getString("clientId");
          registerListener(clientId, callback);
        }
        dumpEvents();
      } else {
        Logger2.debug("SyriraID is empty. Unable to save this event into the Database : ".concat(String.valueOf(rawEvent)));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The first-run flag is cleared before the message is handed to transmitMessage. If
   * transmitMessage then drops the event for lack of a syrira_id, the first run is not retried.
   */
  public synchronized void trackFirstRun() {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      boolean isFirstTime = firstRunChecker();
      if (isFirstTime) {
        Logger2.debug("******* Tracking FIRST_RUN *******");
        // ============= To get download and first runs Timestamps ================
        String downloaded_timestamp = sSessionHandler.getString("downloaded timestamp");
        if (downloaded_timestamp == null) {
          downloaded_timestamp = String.valueOf(System.currentTimeMillis());
          sSessionHandler.putString("downloaded timestamp", downloaded_timestamp);
        }
        String firstRun_timestamp = String.valueOf(System.currentTimeMillis());
        Logger2.debug("Download TimeStamp: ".concat(String.valueOf(downloaded_timestamp)));
        Logger2.debug("First run Timestamp: ".concat(String.valueOf(firstRun_timestamp)));
        JSONObject trackPayload = MessageBuilder.buildFirstRunMessage(downloaded_timestamp, firstRun_timestamp);
        sSessionHandler.putBoolean("is xanadu app first launched", false);
        transmitMessage(trackPayload, null);
      } else {
        Logger2.debug("FIRST_RUN already tracked. No FIRST_RUN is stored.");
      }
    });
  }

  /**
   * Sends OPEN at most once per calendar day in the default time zone. The first call ever reads
   * 0, a date in 1970, so it always differs from today and is tracked.
   */
  public synchronized void trackOpen() {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      PreferencesStore sessionHandler = sSessionHandler;
      long lastOpenDateValue = sessionHandler.preferences.getLong("last_open_date", 0L);
      Date lastOpenDate = new Date(lastOpenDateValue);
      Date currentDate = new Date(System.currentTimeMillis());
      Calendar lastOpenCalendar = Calendar.getInstance();
      lastOpenCalendar.setTime(lastOpenDate);
      Calendar currentCalendar = Calendar.getInstance();
      currentCalendar.setTime(currentDate);
      if (lastOpenCalendar == null || currentCalendar == null) {
        throw new IllegalArgumentException("The date must not be null");
      }
      // Equal era, year and day of year mean the same calendar day. For example, 23:59 and 00:01
      // on the next day differ in day of year, so the second open is tracked.
      boolean openSameDay =
          lastOpenCalendar.get(Calendar.ERA) == currentCalendar.get(Calendar.ERA) && lastOpenCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && lastOpenCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR);
      if (!openSameDay) {
        Logger2.debug("******* Tracking OPEN *******");
        sSessionHandler.putTimestamp("last_open_date");
        JSONObject trackPayload = MessageBuilder.buildOpenMessage(userData);
        transmitMessage(trackPayload, null);
      }
    });
  }

  /**
   * Same as trackOpen without the same-day check. It still refreshes last_open_date, so a
   * following trackOpen on the same day sends nothing.
   */
  public synchronized void forceTrackOpen() {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking OPEN *******");
      sSessionHandler.putTimestamp("last_open_date");
      JSONObject trackPayload = MessageBuilder.buildOpenMessage(userData);
      transmitMessage(trackPayload, null);
    });
  }

  public synchronized void addTag(@NonNull String tag) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking ADD TAG EVENT *******");
      JSONObject taggingQueryMessage = MessageBuilder.buildAddTagMessage(tag);
      transmitMessage(taggingQueryMessage, null);
    });
  }

  public synchronized void removeTag(String tag) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      JSONObject taggingQueryMessage = MessageBuilder.buildRemoveTagMessage(tag);
      transmitMessage(taggingQueryMessage, null);
    });
  }

  /**
   * Called with whole seconds by the background listener, and can also be called directly.
   */
  public synchronized void trackTime(long seconds) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking TIME_SPENT *******");
      Logger2.debug("Tracked time: ".concat(String.valueOf(seconds)));
      JSONObject trackPayload = MessageBuilder.buildTimeSpentMessage(String.valueOf(seconds));
      transmitMessage(trackPayload, null);
    });
  }

  @Deprecated public synchronized void trackAction(@Nullable String action) {
    trackAction(action, null);
  }

  /**
   * Empty actions are dropped on the calling thread before anything is queued.
   */
  public synchronized void trackAction(@Nullable String action, Object data) {
    if (sContext == null) return;
    if (TextUtils.isEmpty(action)) {
      Logger2.debug("Action is empty");
      return;
    }
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking INAPP_ACTION *******");
      JSONObject XNActionMessage = MessageBuilder.buildInAppActionMessage(action, data);
      transmitMessage(XNActionMessage, null);
    });
  }

  /**
   * Wraps a single pair in a map. If either the key or the value is empty, nothing is sent.
   */
  public synchronized void trackKVP(@Nullable String key, @Nullable String value) {
    if (sContext == null) return;
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
    HashMap<String, String> kvpMap = new HashMap<>();
    kvpMap.put(key, value);
    trackKVP(kvpMap);
  }

  /**
   * The map is sent as JSON wrapped under the WP_TRACK_KVP_COMMAND action.
   */
  public synchronized void trackKVP(HashMap<String, String> kvpMap) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking KVP Event *******");
      JSONObject kvpPayload = JsonHelper.createObjectFromHashMap(kvpMap);
      String action = "WP_TRACK_KVP_COMMAND";
      JSONObject XNActionMessage = MessageBuilder.wrapMessage(kvpPayload, action);
      transmitMessage(XNActionMessage, null);
    });
  }

  /**
   * The empty-map check runs on the queue, so an empty call still queues a task but sends nothing.
   */
  public synchronized void trackUserProfile(HashMap<String, String> payloadMap) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking USER PROFILE *******");
      if (payloadMap == null || payloadMap.isEmpty()) {
        Logger2.info("trackUserProfile payloadMap is empty");
        return;
      }
      JSONObject userProfileMessage = JsonHelper.createObjectFromHashMap(payloadMap);
      String action = "WP_USER_PROFILE_EVENT";
      JSONObject XNUserProfileMessage = MessageBuilder.wrapMessage(userProfileMessage, action);
      transmitMessage(XNUserProfileMessage, null);
    });
  }

  public synchronized void trackPurchase(double price, String txId, String googleTxId, @Nullable String productId, String purchaseToken, String jsonDetails) {
    // The cast selects the HashMap overload. A bare null would match both the String couponCode
    // overload and the HashMap overload.
    trackPurchase(price, txId, googleTxId, productId, purchaseToken, jsonDetails, (HashMap<String, String>) null);
  }

  public synchronized void trackPurchase(final double price, final String txId, final String googleTxId, @Nullable final String productId, final String purchaseToken, final String jsonDetails, final String couponCode) {
    trackPurchase(price, txId, googleTxId, productId, purchaseToken, jsonDetails, couponCode, null);
  }

  /**
   * Validation runs on the queue. A price of zero, or an empty txId, googleTxId, productId or
   * purchaseToken, drops the purchase after logging. Otherwise the pricing record for the product
   * id is looked up and added to the message.
   */
  public synchronized void trackPurchase(
      final double price,
      final String txId,
      final String googleTxId,
      @Nullable final String productId,
      final String purchaseToken,
      final String jsonDetails,
      final String couponCode,
      final HashMap<String, String> kvpMap) {
    if (sContext == null) return;

    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking PURCHASE *******");
      if (price == 0 || TextUtils.isEmpty(txId) || TextUtils.isEmpty(googleTxId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {
        if (price <= 0) Logger2.debug("Revenue should be a positive int value.");
        if (TextUtils.isEmpty(googleTxId)) Logger2.debug("Google order id is empty.");
        if (TextUtils.isEmpty(productId)) Logger2.debug("ProductId(SKU id) is empty.");
        if (TextUtils.isEmpty(purchaseToken)) Logger2.debug("PurchaseToken is empty.");
        return;
      }
      // ---------------------------- Pricing Integration -----------------------------------
      DptRecord sku = sPricingCenter.findById(productId);
      JSONObject XNPurchaseMessage = MessageBuilder.buildPurchaseMessage(price, txId, googleTxId, productId, purchaseToken, jsonDetails, sku, couponCode, kvpMap);
      transmitMessage(XNPurchaseMessage, null);
    });
  }

  /**
   * Same as the coupon variant, but the message is always built without a coupon code.
   */
  public synchronized void trackPurchase(final double price, final String txId, final String googleTxId, @Nullable final String productId, final String purchaseToken, final String jsonDetails, final HashMap<String, String> kvpMap) {
    if (sContext == null) return;

    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking PURCHASE *******");

      if (price == 0 || TextUtils.isEmpty(txId) || TextUtils.isEmpty(googleTxId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {
        if (price <= 0) Logger2.debug("Revenue should be a positive int value.");

        if (TextUtils.isEmpty(googleTxId)) Logger2.debug("Google order id is empty.");

        if (TextUtils.isEmpty(productId)) Logger2.debug("ProductId(SKU id) is empty.");

        if (TextUtils.isEmpty(purchaseToken)) Logger2.debug("PurchaseToken is empty.");

        return;
      }

      DptRecord toSend = sPricingCenter.findById(productId);

      JSONObject XNPurchaseMessage = MessageBuilder.buildPurchaseMessage(price, txId, googleTxId, productId, purchaseToken, jsonDetails, toSend, null, kvpMap);
      transmitMessage(XNPurchaseMessage, null);
    });
  }

  /**
   * mStoreName is cleared on the calling thread, so a following trackStoreImpression does not emit
   * a second exit. Time spent is measured from the last impression: an impression at 100000 ms of
   * elapsedRealtime and an exit at 145500 ms send 45 seconds, truncated. A missing session id is
   * replaced with a new one.
   */
  public synchronized void trackStoreExit(@Nullable final String storeName) {
    if (sContext == null) return;
    mStoreName = null;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking STORE_EXIT Event *******");
      if (TextUtils.isEmpty(mStoreSessionId)) {
        mStoreSessionId = UUID.randomUUID().toString();
      }
      long elapsedTime = SystemClock.elapsedRealtime() - mStoreImpressionTimeStamp;
      long timeSpent = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
      JSONObject XNStoreExitMessage = MessageBuilder.buildStoreExitMessage(storeName, mStoreSessionId, timeSpent);
      transmitMessage(XNStoreExitMessage, null);
    });
  }

  /**
   * If another store is still open, its exit is queued first. The queue is single-threaded, so
   * that exit runs before this impression's task replaces the session id and timestamp, and it
   * uses the old values.
   */
  public synchronized void trackStoreImpression(@Nullable final String storeName, final List<StoreItem> storeItems) {
    if (sContext == null) return;
    if (!TextUtils.isEmpty(mStoreName)) {
      trackStoreExit(mStoreName);
    }
    mStoreName = storeName;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking STORE_IMPRESSION Event *******");

      mStoreSessionId = UUID.randomUUID().toString();
      mStoreImpressionTimeStamp = SystemClock.elapsedRealtime();

      JSONObject XNStoreImpressionMessage = MessageBuilder.buildStoreImpressionMessage(storeName, storeItems, mStoreSessionId);
      transmitMessage(XNStoreImpressionMessage, null);
    });
  }

  /**
   * Uses the current store session id, and creates one when no impression has set it.
   */
  public synchronized void trackPurchaseIntent(StoreItem storeItem) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking PURCHASE INTENT Event *******");

      if (TextUtils.isEmpty(mStoreSessionId)) {
        mStoreSessionId = UUID.randomUUID().toString();
      }
      JSONObject trackPayload = MessageBuilder.buildPurchaseIntentMessage(storeItem, mStoreSessionId);
      transmitMessage(trackPayload, null);
    });
  }

  public void trackBalance(String currency, long count, long last, String source) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking BALANCE *******");
      JSONObject trackPayload = MessageBuilder.buildBalanceChangedMessage(currency, count, last, source);
      transmitMessage(trackPayload, null);
    });
  }

  // ################### Loyalty Interface for REDEMPTION Callback ###################
  public void setRewardInProgress(LoyTransaction trans) {
    if (redeemListener != null) {
      mTransaction = trans;
      Logger2.info("Calling mother app callback with SKU :" + trans.getRedeem().getReward().getRedeemable().getSku());
      pendingRedemptions.add(trans.getRedeem().getRedemption().getId());
      scheduleRedemptionTimeout(trans.getRedeem().getRedemption().getId());
      redeemListener.redeemCallback(trans.getRedeem().getReward().getRedeemable(), trans.getRedeem().getRedemption().getId(), trans.getAmount());
    } else {
      Logger2.error("redeemCallback is not Registered");
    }
  }

  /**
   * Sets the response format flag on the shared app record before sending the completion, so later
   * requests use that format too.
   */
  public void completeRewardRedemption(boolean isSuccess, String redemptionID, boolean isEnabled, EventListener<?> callback) {
    if (applicationData != null) {
      applicationData.flatBuffersFormat = isEnabled;
    }
    if (networkManager != null) {
      networkManager.completeRedemption(isSuccess, redemptionID, callback);
    }
  }

  /**
   * Likewise sets the shared format flag, then starts redemption of the given id under the rewards
   * category.
   */
  public void startRewardRedemption(String id, boolean isEnabled, EventListener<?> callback) {
    if (applicationData != null) {
      applicationData.flatBuffersFormat = isEnabled;
    }
    if (networkManager != null) {
      networkManager.startRedeemable("rewards", id, callback);
    }
  }

  /**
   * Called by the app or by the timeout task. Removing the id and cancelling its timer stops a
   * later timeout from reporting the same redemption again. cancel(false) lets a timeout that is
   * already running finish.
   */
  public void redemptionIsCompleted(boolean success, String redemptionId) {
    Logger2.info("Redemption is Completed :".concat(String.valueOf(success)));
    pendingRedemptions.remove(redemptionId);
    if (redemptionTimeoutTimers.containsKey(redemptionId)) {
      Objects.requireNonNull(redemptionTimeoutTimers.get(redemptionId)).cancel(false);
      redemptionTimeoutTimers.remove(redemptionId);
    }
    if (redemptionListener != null) {
      redemptionListener.completeRedemption(success, redemptionId, mTransaction);
    } else {
      Logger2.error("redemptionIsCompleted is not Registered");
    }
  }
  // ################### Loyalty Interface for REDEMPTION Callback ###################

  public synchronized void queryPointsForEvent(@NonNull String xn_action, Object referenceData, EventListener<?> listener) {
    if (sContext == null) return;
    if (TextUtils.isEmpty(xn_action)) {
      Logger2.debug("Action is empty");
      return;
    }
    sPubQueue.execute(() -> {
      Logger2.debug("******* Tracking QUERY EVENT *******");
      JSONObject payload = MessageBuilder.buildRewardEventQueryMessage(xn_action, referenceData);
      transmitMessage(payload, listener);
    });
  }

  /**
   * The offers listener is held by the flush layer, so each call replaces the previous one. A null
   * or empty tag list does nothing.
   */
  public void getOffers(List<String> userTags, EventListener<?> callback) {
    if (sContext == null) return;
    if (xnEventBuilder == null) return;
    if (userTags == null || userTags.isEmpty()) return;
    sPubQueue.execute(() -> {
      FlushLayer flushLayer = mFlushLayer;
      if (flushLayer != null) {
        flushLayer.offersListener = callback;
      }
      JSONObject requestPayload = MessageBuilder.buildItemsForTagQueryMessage(userTags);
      transmitMessage(requestPayload, null);
    });
  }

  /**
   * Sets the shared format flag and then issues a scratch request for the object id. A null or
   * empty id is ignored.
   */
  public void getOfferReward(String objectId, boolean enabled, EventListener<?> callback) {
    if (objectId == null || objectId.isEmpty()) return;
    if (applicationData != null) {
      applicationData.flatBuffersFormat = enabled;
    }
    viewScratchRequest(objectId, callback);
  }

  /**
   * The callback is stored as the flush layer's scratch listener and also registered against the
   * message's client id.
   */
  public synchronized void viewScratchRequest(String taskId, EventListener<?> callback) {
    if (sContext == null) return;
    if (xnEventBuilder == null) return;
    sPubQueue.execute(() -> {
      FlushLayer flushLayer = mFlushLayer;
      if (flushLayer != null) {
        flushLayer.scratchListener = callback;
      }
      JSONObject requestPayload = MessageBuilder.buildLotteryRewardQueryMessage(taskId);
      transmitMessage(requestPayload, callback);
    });
  }

  public synchronized void viewQuestDetailsRequest(String questId, int groupIndex, EventListener<?> callback) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      JSONObject requestPayload = MessageBuilder.buildQuestGroupsQueryMessage(questId, groupIndex);
      transmitMessage(requestPayload, callback);
    });
  }

  /**
   * Each of the three arguments must be "0", "1" or "2", otherwise the call is ignored. The
   * parameters go straight to the network client instead of through the event database.
   */
  public synchronized void getLoyaltyDetails(String assetLevel, String card, String level, boolean enabled, EventListener<?> callback) {
    if ((!assetLevel.equals("0") && !assetLevel.equals("1") && !assetLevel.equals("2")) || (!card.equals("0") && !card.equals("1") && !card.equals("2")) || (!level.equals("0") && !level.equals("1") && !level.equals("2"))) {
      return;
    }
    if (sContext == null || networkManager == null) return;
    if (applicationData != null) {
      applicationData.flatBuffersFormat = enabled;
    }
    sPubQueue.execute(() -> {
      HashMap<String, String> loyaltyParams = new HashMap<>();
      loyaltyParams.put("assetLevel", assetLevel);
      loyaltyParams.put("card", card);
      loyaltyParams.put("level", level);
      networkManager.fetchLoyaltyV2(loyaltyParams, callback);
    });
  }

  /**
   * Uses the defaults assetLevel 2, card 0 and level 2.
   */
  public synchronized void getLoyaltyDetails(boolean enabled, EventListener<?> callback) {
    if (applicationData != null) {
      applicationData.flatBuffersFormat = enabled;
    }
    getLoyaltyDetails("2", "0", "2", enabled, callback);
  }

  /**
   * Accepts only asset levels "0", "1" and "2", and fetches the items directly through the network
   * client.
   */
  public synchronized void getLoyalty(String assetLevel, EventListener<?> callback) {
    if (!assetLevel.equals("0") && !assetLevel.equals("1") && !assetLevel.equals("2")) {
      return;
    }
    if (sContext == null || networkManager == null) return;
    sPubQueue.execute(() -> {
      HashMap<String, String> loyaltyParams = new HashMap<>();
      loyaltyParams.put("assetLevel", assetLevel);
      networkManager.fetchLoyaltyItems(loyaltyParams, callback);
    });
  }

  public synchronized void getLoyaltyTheme(boolean enabled, EventListener<?> callback) {
    if (sContext == null || networkManager == null) return;
    if (applicationData != null) {
      applicationData.flatBuffersFormat = enabled;
    }
    sPubQueue.execute(() -> networkManager.fetchLoyaltyTheme(callback));
  }

  /**
   * Logs each element, copies both lists into arrays and forwards them. A null or empty list does
   * nothing.
   */
  public synchronized void getInventoryRequest(List<Integer> inventoryTypes, List<Integer> inventoryStatuses, EventListener<?> callback) {
    if (sContext == null || xnEventBuilder == null) return;
    if (inventoryTypes == null || inventoryTypes.isEmpty() || inventoryStatuses == null || inventoryStatuses.isEmpty()) return;

    for (int i = 0; i < inventoryTypes.size(); i++) {
      Logger2.error("invTypes :i :".concat(String.valueOf(i)) + " " + String.valueOf(inventoryTypes.get(i)));
    }
    for (int i = 0; i < inventoryStatuses.size(); i++) {
      Logger2.error("itemStatuses :i :".concat(String.valueOf(i)) + " " + String.valueOf(inventoryStatuses.get(i)));
    }

    int[] inventoryTypesArray = new int[inventoryTypes.size()];
    int[] inventoryStatusesArray = new int[inventoryStatuses.size()];
    for (int i = 0; i < inventoryTypes.size(); i++) {
      inventoryTypesArray[i] = inventoryTypes.get(i);
    }
    for (int j = 0; j < inventoryStatuses.size(); j++) {
      inventoryStatusesArray[j] = inventoryStatuses.get(j);
    }
    getInventoryRequest(inventoryTypesArray, inventoryStatusesArray, callback);
  }

  /**
   * The inventory listener is held by the flush layer, so a new call replaces the previous
   * listener.
   */
  public synchronized void getInventoryRequest(int[] inventoryTypes, int[] inventoryStatuses, EventListener<?> callback) {
    if (sContext == null || xnEventBuilder == null) return;
    sPubQueue.execute(() -> {
      FlushLayer flushLayer = mFlushLayer;
      if (flushLayer != null) {
        flushLayer.inventoryListener = callback;
      }
      JSONObject requestPayload = MessageBuilder.buildInventoryQueryMessage(inventoryTypes, inventoryStatuses);
      transmitMessage(requestPayload, null);
    });
  }

  /**
   * The user status listener is held by the flush layer and replaced on each call. A null or empty
   * id list does nothing.
   */
  public void getUserStatus(List<String> rids, EventListener<?> callback) {
    if (sContext == null || xnEventBuilder == null) return;
    if (rids == null || rids.isEmpty()) return;
    sPubQueue.execute(() -> {
      FlushLayer flushLayer = mFlushLayer;
      if (flushLayer != null) {
        flushLayer.userStatusListener = callback;
      }
      JSONObject requestPayload = MessageBuilder.buildUserStatusQueryMessage(rids);
      transmitMessage(requestPayload, null);
    });
  }

  public synchronized void viewDetailsRequest(String id, String type, EventListener<?> callback) {
    if (sContext == null || xnEventBuilder == null) return;
    sPubQueue.execute(() -> {
      JSONObject requestPayload = MessageBuilder.buildDetailViewQueryMessage(id, type);
      transmitMessage(requestPayload, callback);
    });
  }

  public synchronized void viewLoyaltyItemsQueryRequest(ArrayList<String> itemIds, String type, String level, String assetLevel, EventListener<?> callback) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      JSONObject requestPayload = MessageBuilder.buildLoyaltyItemsQueryMessage(itemIds, type, level, assetLevel);
      transmitMessage(requestPayload, callback);
    });
  }

  /**
   * Only active, inactive, pending and completed are sent. Any other status is ignored without
   * logging.
   */
  public synchronized void statusUpdateRequest(String offerID, String status) {
    if (sContext == null) return;
    if (status.equals("active") || status.equals("inactive") || status.equals("pending") || status.equals("completed")) {
      sPubQueue.execute(() -> {
        JSONObject statusUpdateMessage = MessageBuilder.buildTacticStatusUpdateMessage(offerID, status);
        transmitMessage(statusUpdateMessage, null);
      });
    }
  }

  /**
   * Unlike statusUpdateRequest, this does not check the status, and the callback is registered by
   * client id.
   */
  public synchronized void statusUpdateScratchRequest(String transactionId, String status, EventListener<?> callback) {
    if (sContext == null) return;
    sPubQueue.execute(() -> {
      JSONObject statusUpdateMessage = MessageBuilder.buildTacticStatusUpdateMessage(transactionId, status);
      transmitMessage(statusUpdateMessage, callback);
    });
  }

  /**
   * The id is passed to fetchNotifications. A null or empty id does nothing.
   */
  public void clearNotification(String notificationId, NotificationCallback callback) {
    if (notificationId == null || notificationId.isEmpty()) return;
    if (networkManager != null) {
      networkManager.fetchNotifications(notificationId, callback);
    }
  }

  /**
   * Returns zero when the loyalty manager or its notifications are absent.
   */
  public int getNotificationsCount() {
    int total = 0;
    if (sLoyalty != null)
      if (sLoyalty.notifications != null)
        total = sLoyalty.notifications.getTotal();
    return total;
  }

  /**
   * Each call creates a new random client id, so every event gets its own id for routing
   * responses. It reads applicationData and userData, which startSDK creates.
   */
  public JSONObject getMessageHeader() {
    String clientId = UUID.randomUUID().toString();
    String packageName = applicationData.packageName;
    String appToken = applicationData.appToken;
    String version = "4.1.4";
    String timezone = userData.timeZone;
    String appVersionName = applicationData.appVersion;
    String syriraId = userData.syriraId;
    Locale locale = userData.locale;
    String deviceId = userData.deviceId;
    String sessionId = userData.sessionId;
    String username = userData.username;
    return MessageBuilder.buildMessageHeader(username, syriraId, appToken, packageName, version, timezone, appVersionName, clientId, locale.toString(), deviceId, sessionId);
  }

  /**
   * Hands the built request and the given callback to the network client, then calls onLoaded on
   * the queue thread right away. The receiver gets the listener so that button and open broadcasts
   * can reach it.
   */
  public void getAd(IAppOptions options, IAdListener listener, EventListener<?> callback) {
    if (networkManager == null || options == null || listener == null || interstitial == null) return;
    sPubQueue.execute(() -> {
      if (broadcastReceiver != null) {
        broadcastReceiver.listener = listener;
      }
      interstitial.appOptions = options;
      networkManager.fetchAd(interstitial.buildAdRequest(), callback);
      listener.onLoaded();
    });
  }

  public void cancelAdRequest() {
    isAdCanceled = true;
  }

  /**
   * Fetches an interstitial and validates the payload, and only then downloads its images and
   * opens the activity. A validation failure calls onFailed and also sends a FAILED status when
   * the payload exists.
   */
  public void showAd(IAppOptions options, IAdListener listener) {
    if (networkManager == null || sContext == null || sLoyalty == null || options == null || listener == null || interstitial == null) return;
    sPubQueue.execute(() -> {
      if (broadcastReceiver != null) {
        broadcastReceiver.listener = listener;
      }
      interstitial.appOptions = options;
      networkManager.fetchAd(interstitial.buildAdRequest(), new ApiCallback() {
        @Override public void onError(NetworkResponse response) {
          String message = response.getErrorMessage();
          listener.onFailed(message);
          isAdCanceled = false;
        }

        @Override public void onSuccess(Object object, NetworkResponse response) {
          IAdModel adModel = (IAdModel) object;

          // Validate the ad payload before showing it
          InterstitialEvent interstitialEvent = interstitial;
          IAdResponse payload = adModel.getPayload();
          IAdContent content = payload == null ? null : payload.getContent();
          String error = null;
          // Checks run in order and the first problem found wins: content, background, children,
          // the style, action and assets of each BUTTON child, both closeBtn and actionBtn
          // present, app options, then the image or HTML those options require. Example: a payload
          // with a closeBtn but no actionBtn ends with "Interstitial Button is missing".
          if (content == null) {
            error = "Interstitial Content is null";
          } else {
            IAdAsset assets = content.getAssets();
            if (assets == null || assets.getBackground() == null) {
              error = "Interstitial Background image is null";
            } else {
              List<IAdChild> children = content.getChildren();
              if (children == null || children.isEmpty()) {
                error = "Interstitial Children List is null or empty";
              } else {
                boolean hasCloseButton = false;
                boolean hasActionButton = false;
                for (IAdChild child : children) {
                  if (child.getType().equals("BUTTON")) {
                    if (child.getTag().equals("closeBtn")) {
                      hasCloseButton = true;
                    } else if (child.getTag().equals("actionBtn")) {
                      hasActionButton = true;
                    }
                    if (child.getStyle() == null || child.getAction() == null || child.getAssets() == null) {
                      error = "Interstitial Button property style is null";
                      break;
                    }
                  }
                }
                if (error == null) {
                  if (!hasCloseButton || !hasActionButton) {
                    error = "Interstitial Button is missing";
                  } else if (interstitialEvent.appOptions == null) {
                    error = "Interstitial iAppOptions is null";
                  } else if (interstitialEvent.appOptions.isImage()
                      && (payload.getImage() == null || payload.getImage().equals(""))) {
                    error = "Interstitial Center image is null or empty";
                  } else if (interstitialEvent.appOptions.isHtml()
                      && (payload.getHtml() == null || payload.getHtml().equals(""))) {
                    error = "Interstitial Html is null";
                  }
                }
              }
            }
          }
          Pair<Boolean, String> jsonValidator = error == null
              ? Pair.create(Boolean.TRUE, "")
              : Pair.create(Boolean.FALSE, error);
          if (jsonValidator.first != null && !jsonValidator.first) {

            listener.onFailed(jsonValidator.second);

            if (adModel.getPayload() != null) {
              networkManager.trackAd(interstitial.buildStatus("FAILED", adModel.getPayload().getId(), null));
            }

            return;
          }

          // onLoaded is reported before the images are fetched, so a later image failure still
          // calls onFailed.
          listener.onLoaded();
          if (userData != null) downloadAdImages(adModel.getPayload(), listener, userData.language);
        }
      });
    });
  }

  /**
   * Collects the image URLs for the language from the background, the closeBtn and actionBtn
   * backgrounds and the mainImg child. It then loads all of them and launches the interstitial in
   * portrait once they arrive. It reads content, assets and children directly, all of which showAd
   * has already validated.
   */
  final void downloadAdImages(IAdResponse response, IAdListener listener, String language) {
    ArrayList<String> urls = new ArrayList<>();
    WPAsset asset = response.getContent().getAssets().getBackground();
    if (asset instanceof WPImage) {
      urls.addAll(((WPImage) asset).getUrl(language));
    }
    List<IAdChild> children = response.getContent().getChildren();
    for (IAdChild child : children) {
      String type = child.getType();
      // c keeps its initial value when neither type matches, so the second switch skips that
      // child. The hash cases select a branch only after equals confirms the type string.
      char c = 65535;
      switch (type.hashCode()) {
        case 69775675:
          if (type.equals("IMAGE")) {
            c = 1;
            break;
          }
          break;
        case 1970608946:
          if (type.equals("BUTTON")) {
            c = 0;
            break;
          }
      }
      switch (c) {
        case 0:
          if (child.getTag().equals("closeBtn") && child.getAssets().getBackground() instanceof WPImage) {
            urls.addAll(((WPImage) child.getAssets().getBackground()).getUrl(language));
          } else if (child.getTag().equals("actionBtn") && child.getAssets().getBackground() instanceof WPImage) {
            urls.addAll(((WPImage) child.getAssets().getBackground()).getUrl(language));
          }
          break;
        case 1:
          if (child.getTag().equals("mainImg") && child.getAssets().getBackground() instanceof WPImage) {
            urls.addAll(((WPImage) child.getAssets().getBackground()).getUrl(language));
          }
          break;
      }
    }

    // A cancel requested before this point drops the ad and resets the flag, so the next ad is not
    // affected.
    if (isAdCanceled) {
      Logger2.info("WPAd is canceled");
      isAdCanceled = false;
      return;
    }

    getInstance().getImageLoader().load(urls, new ImageFetcher.ImageLoadCallback<Bitmap>() {
      @Override public void onLoaded(ImageRequest<Bitmap> request, final List<Bitmap> result) {
        // Runs only after every URL has loaded, and starts the activity from the application
        // context.
        startActivitySafely(sContext, InterstitialActivity.newIntent(sContext, language, "PORTRAIT", response));
      }

      @Override public void onFailed(ImageRequest<Bitmap> requested) {
        listener.onFailed("Error downloading Ad Image");
        networkManager.trackAd(interstitial.buildStatus("FAILED", response.getId(), null));
      }
    });
  }

  /**
   * Created lazily here if initialize has not built it yet.
   */
  public ImageDisplayer getImageLoader() {
    return mImageLoader != null ? mImageLoader : (mImageLoader = new ImageDisplayer(sContext));
  }

  public SoundLoaderHolder getDataLoader() {
    return mDataLoader != null ? mDataLoader : (mDataLoader = new SoundLoaderHolder(sContext));
  }

  /**
   * Without pricing data, each key maps to itself so that callers still get a usable map. A null
   * or empty key list gives an empty map.
   */
  public synchronized HashMap<String, String> getSkus(final List<String> skuKeys) {
    if (skuKeys == null || skuKeys.isEmpty()) {
      return new HashMap<>();
    }

    if (sContext == null || sPricingCenter == null) {
      HashMap<String, String> skuMap = new HashMap<>();
      for (String key : skuKeys) {
        skuMap.put(key, key);
      }
      return skuMap;
    }

    return sPricingCenter.resolve(skuKeys);
  }

  /**
   * For each value, a known key maps to its stored list and is skipped when that list is null or
   * empty. An unknown value maps to a one-element list containing itself.
   */
  public synchronized HashMap<String, ArrayList<String>> getOriginalSkus(final ArrayList<String> skuValues) {
    if (skuValues == null || skuValues.isEmpty() || sContext == null || sPricingCenter == null) {
      return new HashMap<>();
    }
    PricingCenter pricingCenter = sPricingCenter;
    HashMap<String, ArrayList<String>> originalSkus = new HashMap<>();
    for (String sku : skuValues) {
      ArrayList<String> mappedSkus;
      if (pricingCenter.skuKeys.containsKey(sku)) {
        mappedSkus = pricingCenter.skuKeys.get(sku);
        if (mappedSkus == null || mappedSkus.isEmpty()) {
          continue;
        }
      } else {
        mappedSkus = new ArrayList<>();
        mappedSkus.add(sku);
      }
      originalSkus.put(sku, mappedSkus);
    }
    return originalSkus;
  }

  /**
   * Flushes only when the device is online, the pool is not shut down and userData allows
   * flushing. A missing pool does not block the flush.
   */
  public void dumpEvents() {
    if (!ConnectivityChecker.getInstance(sContext).isOnline()) return;
    if (pool != null) {
      if (pool.isShutdown()) return;
    }
    if (userData != null) {
      if (userData.canFlush) {
        mFlushLayer.flush();
      }
    }
  }

  /**
   * The sLoyaltyShown guard lets only one menu launch through until the field is set back to
   * false. The guard is set before the activity starts, so a second call in the meantime is
   * ignored.
   */
  public void showLoyaltyView(String eventSource) {
    if (sContext == null) return;
    boolean isEnabled = LoyaltyManager.getInstance().enabled;
    if (!isEnabled) {
      Logger2.info("Loyalty for this device is not Enabled");
      return;
    }
    if (!sLoyaltyShown) {
      sLoyaltyShown = true;
      LoyaltyManager.getInstance().iconTracker.setEntryPoint(eventSource);
      Intent intent = new Intent(sContext, MainMenuActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivitySafely(sContext, intent);
    }
  }

  public void trackLoyIconDisplay(String eventSource) {
    if (sContext == null) return;
    if (!LoyaltyManager.getInstance().enabled) {
      Logger2.info("Loyalty for this device is not Enabled");
      return;
    }
    LoyaltyManager.getInstance().iconTracker.trackDisplay("EXTERNAL", eventSource);
  }

  public StartConfigCallback getStartConfigCallback() {
    return mStartConfigCallback;
  }

  /**
   * Returns the stored counter and stores the next value. The first call returns 0 and the next
   * returns 1.
   */
  public long getSequence() {
    long current = sSessionHandler.getLongOr("sequence", 0L);
    sSessionHandler.putLong("sequence", current + 1);
    return current;
  }

  public String getSdkVersion() {
    return "4.1.4";
  }

  /**
   * A null locale falls back to the device default. The call is ignored before a session exists.
   */
  @Deprecated public Syrira setLanguage(@Nullable Locale locale) {
    if (userData == null) return this;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    userData.locale = locale;
    return this;
  }

  /**
   * The orientation type is written on the queue under the orientation key.
   */
  public Syrira setLOYOrientation(final Orientation orientation) {
    if (sSessionHandler == null) return this;
    sPubQueue.execute(() -> {
      PreferencesStore sessionHandler = sSessionHandler;
      int orientationType = orientation.getOrientationType();
      SharedPreferences.Editor editor = sessionHandler.preferences.edit();
      editor.putInt("orientation", orientationType);
      editor.apply();
    });
    return this;
  }

  public String getLanguage() {
    return LoyaltyManager.getInstance().getLanguage();
  }

  public boolean isRtl() {
    return isRTL;
  }

  /**
   * Any runtime failure, such as a missing asset, gives null instead of throwing.
   */
  @Nullable public Typeface getTypeface(String asset) {
    Typeface typeFace;
    try {
      typeFace =
          Typeface.createFromAsset(sContext.getAssets(), String.format("%s", asset));
    } catch (RuntimeException e) {
      Logger2.error("Error : " + e.getMessage());
      typeFace = null;
    }
    return typeFace;
  }

  // Start SDK Callbacks Manager Section
  public NotificationListener getNotificationListener() {
    return mNotificationListener;
  }

  /**
   * Stores the listener, passes it to the start callback and the flush layer, and then reports the
   * current count at once. The count is zero when no notifications are loaded.
   */
  public void setNotificationListener(NotificationListener notificationListener) {
    if (notificationListener == null) return;
    mNotificationListener = notificationListener;
    if (mStartConfigCallback != null) {
      mStartConfigCallback.notificationListener = notificationListener;
    }
    if (mFlushLayer != null) {
      mFlushLayer.notificationListener = mNotificationListener;
    }
    int count = 0;
    if (sLoyalty != null) {
      if (sLoyalty.notifications != null) {
        count = sLoyalty.notifications.getTotal();
        mNotificationListener.onNotificationsChanged(count);
        return;
      }
    }
    mNotificationListener.onNotificationsChanged(count);
  }

  public void unregisterNotificationListener() {
    mNotificationListener = null;
  }

  /**
   * Passes the listener on and reports the current enabled state at once. The state is false when
   * the loyalty manager is missing.
   */
  public void setLoyaltyListener(LoyaltyListener mLoyaltyListener) {
    if (mLoyaltyListener == null) return;
    if (mStartConfigCallback != null) {
      mStartConfigCallback.loyaltyListener = mLoyaltyListener;
    }
    if (mFlushLayer != null) {
      mFlushLayer.loyaltyListener = mLoyaltyListener;
    }
    boolean isEnabled = false;
    if (sLoyalty != null) {
      isEnabled = sLoyalty.enabled;
    }
    mLoyaltyListener.onLoyaltyStatusChanged(isEnabled);
  }

  /**
   * Must be called before the queued initialize task runs for the start callback to receive the
   * listener.
   */
  public void setStartListener(StartListener mStartListener) {
    if (mStartListener == null) return;
    this.mStartListener = mStartListener;
  }

  public void removeStartListener() {
    mStartListener = null;
  }

  public void setLoySounds(boolean publisherSound) {
    this.publisherSound = publisherSound;
  }

  /**
   * Sound plays only when both the backend and the app allow it.
   */
  public boolean isSoundEnabled() {
    return backEndSound && publisherSound;
  }

  /**
   * Reads the stored flag, and returns false until a session context exists.
   */
  public boolean isUserInControlGroup() {
    if (instance != null && sContext != null) {
      return sSessionHandler.getBoolean("control_group", false);
    }
    return false;
  }

  public boolean isUserInPricingControlGroup() {
    if (instance != null && sContext != null) {
      return sSessionHandler.getBoolean("pricing_control_group", false);
    }
    return false;
  }

  // End SDK Callbacks Manager Section
  // Start Offers Callbacks Manager Section
  public void setOfferTagListener(EventListener<?> offerTagListener) {
    if (offerTagListener == null) return;
    if (mFlushLayer != null) {
      mFlushLayer.offerTagListener = offerTagListener;
    }
  }

  /**
   * Adds the listener to the set kept for this client id. Repeated registrations for one id
   * accumulate, and duplicates of the same listener collapse into one entry.
   */
  public void registerListener(String clientId, EventListener<?> listener) {
    EventRegistry eventRegistry = mFlushLayer.eventRegistry;
    Set<EventListener<?>> listeners = eventRegistry.get(clientId);
    if (listeners == null) {
      listeners = new HashSet<>();
    }
    listeners.add(listener);
    eventRegistry.put(clientId, listeners);
  }

  public void unregisterListener(String clientId) {
    if (mFlushLayer.eventRegistry != null) {
      mFlushLayer.eventRegistry.unregister(clientId);
    }
  }

  /**
   * Replaces both the ads listener and the list of type names held by the flush layer.
   */
  public void setAdsTagListener(EventListener<?> callback, List<AdType> adTypes) {
    if (callback == null) return;
    List<String> typesNameList = new ArrayList<>();
    for (AdType adType : adTypes) {
      typesNameList.addAll(Collections.singleton(adType.getName()));
    }
    if (mFlushLayer != null) {
      mFlushLayer.adsTagListener = callback;
      mFlushLayer.adTypeNames = typesNameList;
    }
  }

  public void setRewardUnlockedListener(RewardUnlockListener listener) {
    if (listener == null) return;
    if (mFlushLayer != null) {
      mFlushLayer.rewardUnlockListener = listener;
    }
  }

  public void setBalanceIncreasedListener(NotificationBalanceListener listener) {
    if (listener == null) return;
    if (mFlushLayer != null) {
      mFlushLayer.balanceIncreasedListener = listener;
    }
  }
  // End Offers Callbacks Manager Section
  public void registerRedeemCallback(RedeemListener listener) {
    redeemListener = listener;
  }

  public void unregisterRedeemCallBack() {
    if (redeemListener != null) {
      redeemListener = null;
    }
  }

  public void registerRedemptionCallback(RedemptionCallback listener) {
    redemptionListener = listener;
  }
}
