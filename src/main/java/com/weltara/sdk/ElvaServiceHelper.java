/*
 * Translates ELVA-style calls from native or Unity game code into AIHelpSupport calls. Static
 * fields hold a cached host activity and user profile. buildPayload merges each call's arguments
 * with that cache, cachePayload writes non-empty values back, and syncIdentity either logs in or
 * only pushes user info. Initialization goes through internalInitCompat, which also registers a
 * one-time listener that forwards the init event to the Unity object named in mGameObjectName.
 * Show methods pick an entrance id from map keys, with fallbacks, and on false the public caller
 * logs a warning.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.tools.ActivityUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/**
 * Compatibility bridge that maps the legacy ELVA API onto the AIHelp SDK.
 */
public class ElvaServiceHelper {

    private static final String TAG = "ElvaServiceHelper";

    /**
     * Name of the Unity object that receives callbacks; while it is empty, SendUnityMessage drops
     * every message.
     */
    private static String mGameObjectName = "";

    /**
     * Once set, it is replaced only by a non-null activity, and resolveActivity returns it before
     * asking ActivityUtil.
     */
    private static Activity sHostActivity;

    /**
     * The cached profile fields below are written by cachePayload only when the new value is
     * non-empty, so later calls can replace them but never clear them; setUserId, setUserName and
     * setServerId also write theirs directly.
     */
    private static String sApplicationVersion = "";

    private static String sUserId = "";

    private static String sUserName = "";

    private static String sServerId = "";

    private static String sUserTags = "";

    private static String sCustomData = "";

    /**
     * Remembers the last anotherWelcomeText used as an entrance id, so later conversation or
     * operation shows without an id in the map can reuse it.
     */
    private static String sLegacyServiceEntranceId = "";

    /**
     * Set only after registration succeeds, so repeated init calls register once, and a failed
     * registration is retried on the next init.
     */
    private static boolean sInitializationListenerRegistered = false;

    private static AsyncEventListener sInitializationListener;

    public static void setHostActivity(Activity activity) {
        // A null argument is ignored so that an earlier host is not lost.
        if (activity != null) {
            sHostActivity = activity;
        }
    }

    public static void init(String params) {
        // Uses the cached or current activity; if neither exists, internalInitCompat logs an error
        // and returns.
        init(resolveActivity(), params);
    }

    /**
     * params is a JSON object; app_secret, appid_android and a domain are required, domain2 wins
     * over domain, and language and gameObjectName are optional.
     */
    public static void init(Activity activity, String params) {
        if (TextUtils.isEmpty(params)) {
            Log.e(TAG, "init, parameters is null or empty");
            return;
        }
        boolean sandboxMode = false;
        try {
            JSONObject json = new JSONObject(params);
            sandboxMode = json.optBoolean("sandbox");
            String appSecret = json.optString("app_secret");
            String domain = json.optString("domain2");
            if (TextUtils.isEmpty(domain)) {
                domain = json.optString("domain");
            }
            String appId = json.optString("appid_android");
            String language = json.optString("language");
            String gameObjectName = json.optString("gameObjectName");
            // The secret is only checked for presence; it is not passed on to the SDK.
            if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
                Log.e(TAG, "init, required parameters are missing");
                return;
            }
            internalInitCompat(activity, gameObjectName, domain, appId, language);
        } catch (Throwable e) {
            // sandboxMode is set only after parsing succeeds, so a malformed JSON string always
            // fails silently, while later errors are logged only in sandbox mode.
            if (sandboxMode) {
                Log.e(TAG, "init, error: " + e.toString());
            }
        }
    }

    public static void init(Activity activity, String appSecret, String domain, String appId) {
        // appSecret is unused; passing the current mGameObjectName back keeps it, and a null
        // language selects the initialize overload without a language.
        internalInitCompat(activity, mGameObjectName, domain, appId, null);
    }

    public static void init(Activity activity, String appSecret, String domain, String appId, String gameObjectName) {
        internalInitCompat(activity, gameObjectName, domain, appId, null);
    }

    public static void updateUserInfo(String userId, String userName, String serverId, HashMap<String, Object> map) {
        // With a map, the whole map becomes the custom data JSON and may also supply tags and
        // version.
        UserPayload payload = buildPayload(userId, userName, serverId, map);
        cachePayload(payload);
        syncIdentity(payload);
    }

    public static void updateUserInfo(String userId, String userName, String serverId, String userTags, String customData) {
        UserPayload payload = buildPayload(userId, userName, serverId, null);
        // Tags and custom data replace the cached values only when non-empty.
        if (!TextUtils.isEmpty(userTags)) {
            payload.userTags = userTags;
        }
        if (!TextUtils.isEmpty(customData)) {
            payload.customData = customData;
        }
        // An empty version means the earlier lookup found nothing, so package info is queried
        // again.
        if (TextUtils.isEmpty(payload.applicationVersion)) {
            payload.applicationVersion = resolveApplicationVersion();
        }
        cachePayload(payload);
        syncIdentity(payload);
    }

    /**
     * honor, customData and extra are not used by this overload chain.
     */
    public static void showElvaChatServiceFrom2dx(String honor, String userName, String userId, String customData, int serverId, String extra) {
        showElvaChatServiceFrom2dx(honor, userName, userId, customData, serverId, extra, null);
    }

    public static void showElvaChatServiceFrom2dx(String honor, String userName, String userId, String customData, int serverId, String extra, HashMap map) {
        // serverId is always turned into text, so 0 becomes "0", which is non-empty and replaces
        // any cached server id.
        UserPayload payload = buildPayload(userId, userName, String.valueOf(serverId), map);
        cachePayload(payload);
        syncIdentity(payload);
        if (!showConversationCompat(map)) {
            Log.w(TAG, "showElvaChatServiceFrom2dx, no entrance id configured");
        }
    }

    public static void showElvaChatServiceOPFrom2dx(String honor, String userName, String userId, String customData, int serverId, String extra, HashMap<String, Object> map) {
        // Integer.MAX_VALUE marks that no default tab was requested, so no warning is logged.
        showElvaChatServiceOPFrom2dx(honor, userName, userId, customData, serverId, extra, map, Integer.MAX_VALUE);
    }

    public static void showElvaChatServiceOPFrom2dx(String honor, String userName, String userId, String customData, int serverId, String extra, HashMap<String, Object> map, int defaultIndex) {
        UserPayload payload = buildPayload(userId, userName, String.valueOf(serverId), map);
        cachePayload(payload);
        syncIdentity(payload);
        // defaultIndex only decides whether a warning is logged; it does not change what is shown.
        if (!showOperationCompat(map, defaultIndex)) {
            Log.w(TAG, "showElvaChatServiceOPFrom2dx, no entrance id configured");
        }
    }

    public static void setElvaCallback(String gameObjectName) {
        // A null name becomes empty, which disables Unity callbacks.
        mGameObjectName = safeString(gameObjectName);
    }

    public static void showFAQ(String faqId) {
        // An empty faqId returns false, so a warning is logged and nothing is shown.
        if (!showSingleFaqCompat(faqId)) {
            Log.w(TAG, "showFAQ, no compatible API found");
        }
    }

    public static void showFAQ(String faqId, HashMap map) {
        // The map refreshes the cached profile and identity before the FAQ opens.
        UserPayload payload = buildPayload(null, null, null, map);
        cachePayload(payload);
        syncIdentity(payload);
        showFAQ(faqId);
    }

    public static void showFAQList() {
        if (!showFaqListCompat(null)) {
            Log.w(TAG, "showFAQList, no entrance id configured");
        }
    }

    public static void showFAQList(HashMap map) {
        UserPayload payload = buildPayload(null, null, null, map);
        cachePayload(payload);
        syncIdentity(payload);
        if (!showFaqListCompat(map)) {
            Log.w(TAG, "showFAQList, no entrance id configured");
        }
    }

    public static void setName(String name) {
        setUserName(name);
    }

    /**
     * No-op.
     */
    public static void registerDeviceToken(String deviceToken, boolean debug) {
        // Retained for ELVA compatibility only.
    }

    public static void setUserId(String userId) {
        // An empty id is ignored; otherwise it is cached directly and a login is attempted, unless
        // the id is "0", "-1" or "null", which syncIdentity treats as no user.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        sUserId = userId;
        UserPayload payload = buildPayload(userId, null, null, null);
        syncIdentity(payload);
    }

    public static void setUserName(String name) {
        // Unlike setUserId, this only pushes user info and never logs in.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        sUserName = name;
        UserPayload payload = buildPayload(null, name, null, null);
        pushUserInfo(payload);
    }

    public static void setAppId(String appId) {
        // Retained for ELVA compatibility only.
    }

    public static void setEvaluateStar(int stars) {
        // Retained for ELVA compatibility only.
    }

    public static void setServerId(int serverId) {
        // Zero or negative ids are ignored; 12 becomes "12" in both the cache and the pushed info.
        if (serverId <= 0) {
            return;
        }
        sServerId = String.valueOf(serverId);
        UserPayload payload = buildPayload(null, null, sServerId, null);
        pushUserInfo(payload);
    }

    public static void showConversation(String bundleId, int defaultIndex) {
        showConversation(bundleId, defaultIndex, null);
    }

    public static void showConversation(String bundleId, int defaultIndex, HashMap map) {
        // The bundle id and the tab index are no identity: only the map updates the cached profile.
        UserPayload payload = buildPayload(null, null, null, map);
        cachePayload(payload);
        syncIdentity(payload);
        if (!showConversationCompat(map)) {
            Log.w(TAG, "showConversation, no entrance id configured");
        }
    }

    public static void showFAQSection(String sectionId) {
        // sectionId is never passed to the SDK; it only decides whether a warning is logged.
        if (!showFaqSectionCompat(sectionId, null)) {
            Log.w(TAG, "showFAQSection, no compatible API found");
        }
    }

    public static void showFAQSection(String sectionId, HashMap map) {
        UserPayload payload = buildPayload(null, null, null, map);
        cachePayload(payload);
        syncIdentity(payload);
        if (!showFaqSectionCompat(sectionId, map)) {
            Log.w(TAG, "showFAQSection, no compatible API found");
        }
    }

    public static void setSDKLanguage(String language) {
        // Empty input is ignored; "zh_cn", for example, reaches the SDK as "zh-CN".
        if (TextUtils.isEmpty(language)) {
            return;
        }
        try {
            AIHelpSupport.updateSDKLanguage(normalizeLanguage(language));
        } catch (Throwable e) {
            Log.w(TAG, "setSDKLanguage, error: " + e.toString());
        }
    }

    public static void useDevice() {
        // Retained for ELVA compatibility only.
    }

    public static void setAllowUpload() {
        // Retained for ELVA compatibility only.
    }

    /**
     * params carries the domain. The app secret is not needed, as in the other init overloads.
     */
    public static void internalInit(Activity activity, String params, String appSecret, String appId, String gameObjectName) {
        // The params argument is passed through as the domain.
        internalInitCompat(activity, gameObjectName, params, appId, null);
    }

    /**
     * Order: host, then Unity object name, then CN region support and the init listener, all
     * before initialize is called; a missing host stops everything.
     */
    private static void internalInitCompat(Activity activity, String gameObjectName, String domain, String appId, String language) {
        Activity host = activity != null ? activity : resolveActivity();
        // Without an activity, nothing is registered and the SDK is not initialized.
        if (host == null) {
            Log.e(TAG, "internalInit, activity is null");
            return;
        }
        setHostActivity(host);
        if (!TextUtils.isEmpty(gameObjectName)) {
            mGameObjectName = gameObjectName;
        }
        applyRegionSupport(domain);
        registerInitializationListener();

        try {
            String normalizedLanguage = normalizeLanguage(language);
            if (TextUtils.isEmpty(normalizedLanguage)) {
                AIHelpSupport.initialize(host, domain, appId);
            } else {
                AIHelpSupport.initialize(host, domain, appId, normalizedLanguage);
            }
        } catch (Throwable e) {
            Log.e(TAG, "internalInit, error: " + e.toString());
        }
    }

    private static void applyRegionSupport(String domain) {
        // Only domains containing "aihelpcn" enable the CN region; any other or empty domain
        // returns here.
        if (TextUtils.isEmpty(domain) || !domain.contains("aihelpcn")) {
            return;
        }
        try {
            AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);
        } catch (Throwable e) {
            Log.w(TAG, "applyRegionSupport, error: " + e.toString());
        }
    }

    private static void registerInitializationListener() {
        if (sInitializationListenerRegistered) {
            return;
        }
        try {
            // The listener reads mGameObjectName when the event arrives, not when it was
            // registered.
            sInitializationListener = new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String message, Acknowledgment acknowledgment) {
                    // Forwards the SDK's message to the OnInitSuccess method of the Unity object.
                    SendUnityMessage(mGameObjectName, "OnInitSuccess", message);
                }
            };
            AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, sInitializationListener);
            sInitializationListenerRegistered = true;
        } catch (Throwable e) {
            Log.w(TAG, "registerInitializationListener, error: " + e.toString());
        }
    }

    /**
     * Empty arguments fall back to the cached values. A map replaces custom data with its JSON,
     * sets tags from custom-tag-game, and sets the version from applicationVersion or else
     * clientver. For example, {"clientver":"1.2"} gives version "1.2" and custom data
     * {"clientver":"1.2"}.
     */
    private static UserPayload buildPayload(String userId, String userName, String serverId, HashMap map) {
        UserPayload payload = new UserPayload();
        payload.userId = TextUtils.isEmpty(userId) ? sUserId : userId;
        payload.userName = TextUtils.isEmpty(userName) ? sUserName : userName;
        payload.serverId = TextUtils.isEmpty(serverId) ? sServerId : serverId;
        payload.userTags = sUserTags;
        payload.customData = sCustomData;
        payload.applicationVersion = !TextUtils.isEmpty(sApplicationVersion)
                ? sApplicationVersion
                : resolveApplicationVersion();

        if (map != null) {
            try {
                // If the map cannot be converted, the cached custom data is kept.
                JSONObject customJson = new JSONObject(map);
                payload.customData = customJson.toString();
            } catch (Throwable e) {
                payload.customData = sCustomData;
            }

            Object gameTag = map.get("custom-tag-game");
            if (gameTag != null) {
                payload.userTags = String.valueOf(gameTag);
            }
            Object version = map.get("applicationVersion");
            // applicationVersion is checked first; clientver is read only when that key is absent.
            if (version == null) {
                version = map.get("clientver");
            }
            if (version != null) {
                payload.applicationVersion = String.valueOf(version);
            }
        }
        return payload;
    }

    /**
     * Only non-empty fields overwrite the cache, so a payload can add to the profile but never
     * blank it.
     */
    private static void cachePayload(UserPayload payload) {
        if (!TextUtils.isEmpty(payload.userId)) {
            sUserId = payload.userId;
        }
        if (!TextUtils.isEmpty(payload.userName)) {
            sUserName = payload.userName;
        }
        if (!TextUtils.isEmpty(payload.serverId)) {
            sServerId = payload.serverId;
        }
        if (!TextUtils.isEmpty(payload.userTags)) {
            sUserTags = payload.userTags;
        }
        if (!TextUtils.isEmpty(payload.customData)) {
            sCustomData = payload.customData;
        }
        if (!TextUtils.isEmpty(payload.applicationVersion)) {
            sApplicationVersion = payload.applicationVersion;
        }
    }

    private static void syncIdentity(UserPayload payload) {
        // An empty id, "0", "-1" or any case of "null" counts as no user, so the profile is pushed
        // without a login.
        if (TextUtils.isEmpty(payload.userId) || "0".equals(payload.userId) || "-1".equals(payload.userId)
                || "null".equalsIgnoreCase(payload.userId)) {
            pushUserInfo(payload);
            return;
        }

        try {
            // The first attempt logs in with the profile attached; if building or logging in
            // throws, a plain id login runs, followed by a separate profile push.
            UserConfig userConfig = buildUserConfig(payload);
            LoginConfig.Builder loginBuilder = new LoginConfig.Builder()
                    .setUserId(payload.userId);
            if (userConfig != null) {
                loginBuilder.setUserConfig(userConfig);
            }
            AIHelpSupport.login(loginBuilder.build());
        } catch (Throwable e) {
            Log.w(TAG, "syncIdentity, login config failed, fallback to simple login: " + e.toString());
            try {
                AIHelpSupport.login(payload.userId);
                pushUserInfo(payload);
            } catch (Throwable inner) {
                Log.e(TAG, "syncIdentity, login failed: " + inner.toString());
            }
        }
    }

    /**
     * Sends the profile without logging in; when every profile field is empty, nothing is sent.
     */
    private static void pushUserInfo(UserPayload payload) {
        try {
            UserConfig userConfig = buildUserConfig(payload);
            if (userConfig != null) {
                AIHelpSupport.updateUserInfo(userConfig);
            }
        } catch (Throwable e) {
            Log.w(TAG, "pushUserInfo, error: " + e.toString());
        }
    }

    /**
     * Returns null when name, server id, tags and custom data are all empty; userId and
     * applicationVersion are never put in the UserConfig.
     */
    private static UserConfig buildUserConfig(UserPayload payload) {
        UserConfig.Builder builder = new UserConfig.Builder();
        boolean hasData = false;
        if (!TextUtils.isEmpty(payload.userName)) {
            builder.setUserName(payload.userName);
            hasData = true;
        }
        if (!TextUtils.isEmpty(payload.serverId)) {
            builder.setServerId(payload.serverId);
            hasData = true;
        }
        if (!TextUtils.isEmpty(payload.userTags)) {
            builder.setUserTags(payload.userTags);
            hasData = true;
        }
        if (!TextUtils.isEmpty(payload.customData)) {
            builder.setCustomData(payload.customData);
            hasData = true;
        }
        return hasData ? builder.build() : null;
    }

    private static boolean showOperationCompat(HashMap<String, Object> map, int defaultIndex) {
        try {
            // The welcome message comes from the map and is applied only if non-empty.
            String welcomeMessage = extractString(map, "welcomeMessage");
            if (defaultIndex != Integer.MAX_VALUE && defaultIndex >= 0) {
                Log.w(TAG, "showOperationCompat, defaultTabIndex is ignored by AIHelp 5.7.4 public API");
            }
            // Keys are tried in order: operationEntranceId, serviceEntranceId, entranceId, then
            // both fallbacks.
            return showWithApiConfig(map, welcomeMessage, true, true,
                    "operationEntranceId", "serviceEntranceId", "entranceId");
        } catch (Throwable e) {
            Log.w(TAG, "showOperationCompat, error: " + e.toString());
            return false;
        }
    }

    private static boolean showConversationCompat(Map map) {
        try {
            String welcomeMessage = extractString(map, "welcomeMessage");
            // Same fallback chain as the operation show, but conversationEntranceId is tried
            // first.
            return showWithApiConfig(map, welcomeMessage, true, true,
                    "conversationEntranceId", "serviceEntranceId", "entranceId");
        } catch (Throwable e) {
            Log.w(TAG, "showConversationCompat, error: " + e.toString());
            return false;
        }
    }

    private static boolean showFaqListCompat(Map map) {
        try {
            // FAQ lists use no welcome message and no fallbacks, so a missing id in the map
            // returns false.
            return showWithApiConfig(map, null, false, false,
                    "helpCenterEntranceId", "faqEntranceId", "entranceId");
        } catch (Throwable e) {
            Log.w(TAG, "showFaqListCompat, error: " + e.toString());
            return false;
        }
    }

    private static boolean showFaqSectionCompat(String sectionId, Map map) {
        // Keys are tried from most to least specific; showEntrance is called directly, so the
        // welcome text and cached fallbacks never apply.
        String entranceId = findEntranceId(map, "faqSectionEntranceId",
                "helpCenterEntranceId", "faqEntranceId", "entranceId");
        if (TextUtils.isEmpty(entranceId) && !TextUtils.isEmpty(sectionId)) {
            Log.w(TAG, "showFaqSectionCompat, sectionId cannot be mapped directly in AIHelp 5.7.4");
        }
        return showEntrance(entranceId, null);
    }

    private static boolean showSingleFaqCompat(String faqId) {
        if (TextUtils.isEmpty(faqId)) {
            return false;
        }
        try {
            // Asks the SDK to offer a conversation after the user marks the FAQ unhelpful.
            AIHelpSupport.showSingleFAQ(faqId, ShowConversationMoment.AFTER_MARKING_UNHELPFUL);
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "showSingleFaqCompat, error: " + e.toString());
            return false;
        }
    }

    private static boolean showWithApiConfig(Map map, String welcomeMessage, boolean fallbackToWelcomeText,
                                      boolean fallbackToLegacyServiceEntrance, String... keys) {
        // The chosen id and the welcome message go together into one ApiConfig.
        String entranceId = resolveEntranceId(map, fallbackToWelcomeText, fallbackToLegacyServiceEntrance, keys);
        return showEntrance(entranceId, welcomeMessage);
    }

    /**
     * An empty id returns false before the SDK is touched; otherwise the SDK's own show result is
     * returned.
     */
    private static boolean showEntrance(String entranceId, String welcomeMessage) {
        if (TextUtils.isEmpty(entranceId)) {
            return false;
        }
        try {
            ApiConfig.Builder builder = new ApiConfig.Builder()
                    .setEntranceId(entranceId);
            if (!TextUtils.isEmpty(welcomeMessage)) {
                builder.setWelcomeMessage(welcomeMessage);
            }
            return AIHelpSupport.show(builder.build());
        } catch (Throwable e) {
            Log.w(TAG, "showEntrance, error: " + e.toString());
            return false;
        }
    }

    /**
     * The first key with a non-empty value wins; with {"serviceEntranceId":"A","entranceId":"B"},
     * a conversation show gets "A".
     */
    private static String findEntranceId(Map map, String... keys) {
        if (map == null || keys == null) {
            return "";
        }
        for (String key : keys) {
            String value = extractString(map, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Fallback chain: an explicit key, then anotherWelcomeText, then the cached legacy id, then
     * empty.
     */
    private static String resolveEntranceId(Map map, boolean fallbackToWelcomeText,
                                     boolean fallbackToLegacyServiceEntrance, String... keys) {
        String entranceId = findEntranceId(map, keys);
        if (!TextUtils.isEmpty(entranceId)) {
            return entranceId;
        }
        if (fallbackToWelcomeText) {
            String welcomeText = extractString(map, "anotherWelcomeText");
            if (!TextUtils.isEmpty(welcomeText)) {
                // Caching the text makes it the fallback for later calls; for example, a
                // showConversation with {"anotherWelcomeText":"X"} lets a later showConversation
                // without a map show "X".
                sLegacyServiceEntranceId = welcomeText;
                Log.w(TAG, "resolveEntranceId, using anotherWelcomeText as legacy entranceId");
                return welcomeText;
            }
        }
        if (fallbackToLegacyServiceEntrance && !TextUtils.isEmpty(sLegacyServiceEntranceId)) {
            Log.w(TAG, "resolveEntranceId, using cached legacy service entranceId");
            return sLegacyServiceEntranceId;
        }
        return "";
    }

    private static String extractString(Map map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return "";
        }
        Object value = map.get(key);
        // Non-string values become text, so the number 1001 becomes "1001".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Turns "EN" into "en" and "zh_cn" into "zh-CN". Regions longer than two characters keep their
     * case, so "zh-Hans" stays "zh-Hans". Input with the separator at either end, like "-cn" or
     * "en-", is only trimmed and returned.
     */
    private static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String normalized = language.replace('_', '-').trim();
        // The length is checked after trimming, so " en " counts as two characters.
        if (normalized.length() <= 2) {
            return normalized.toLowerCase();
        }
        int separator = normalized.indexOf('-');
        if (separator <= 0 || separator >= normalized.length() - 1) {
            return normalized;
        }
        String languageCode = normalized.substring(0, separator).toLowerCase();
        String region = normalized.substring(separator + 1);
        if (region.length() <= 2) {
            region = region.toUpperCase();
        }
        return languageCode + "-" + region;
    }

    /**
     * Tries the cached version first, then the package's versionName, and returns empty when no
     * activity exists or the lookup throws; it does not cache the result itself, as cachePayload
     * does that.
     */
    private static String resolveApplicationVersion() {
        String version = "";
        if (!TextUtils.isEmpty(sApplicationVersion)) {
            return sApplicationVersion;
        }
        try {
            Activity activity = resolveActivity();
            if (activity == null) {
                return "";
            }
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                version = packageInfo.versionName;
            }
        } catch (Throwable ignore) {
        }
        return version;
    }

    /**
     * A found activity is cached, so every later call returns it, even if another activity becomes
     * current.
     */
    private static Activity resolveActivity() {
        if (sHostActivity != null) {
            return sHostActivity;
        }
        try {
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            if (activity != null) {
                sHostActivity = activity;
            }
        } catch (Throwable ignore) {
        }
        return sHostActivity;
    }

    /**
     * Calls UnityPlayer.UnitySendMessage by reflection, so without Unity in the process the lookup
     * fails and the message is silently dropped.
     */
    private static void SendUnityMessage(String gameObject, String functionName, String message) {
        if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(functionName)) {
            return;
        }
        try {
            if (message == null) {
                message = "";
            }
            Class<?> unityBridgeClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = unityBridgeClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            // The method is static, so the class object passed as receiver is ignored.
            method.invoke(unityBridgeClass, gameObject, functionName, message);
        } catch (Throwable ignore) {
        }
    }

    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Fields start empty, and buildPayload never sets them to null.
     */
    private static class UserPayload {
        String userId = "";
        String userName = "";
        String serverId = "";
        String userTags = "";
        String customData = "";
        String applicationVersion = "";
    }
}
