// Stand-in for the AIHelp customer-support SDK (not served by any registry): keeps what it is
// given and logs under the tag "AIHelp" what it would send or show. initialize delivers the
// INITIALIZATION event to the registered listeners; show answers whether it is initialized and has
// an entrance id.
package net.aihelp.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state is shared by all calls: initialize stores appId and language, login stores userId,
 * and later log lines read them; region is logged at initialize, so additionalSupportFor must run
 * first to appear there.
 */
public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static final List<AsyncEventListener> initializationListeners = new ArrayList<>();
    private static String appId = "";
    private static String region = "";
    private static String language = "";
    private static String userId = "";

    public static void initialize(Context context, String domain, String id) {
        initialize(context, domain, id, "");
    }

    public static void initialize(Context context, String domain, String id, String lang) {
        appId = id;
        language = lang;
        Log.i(TAG, "initialize domain=" + domain + " appId=" + id + " language=" + lang + " region=" + region);
        String message;
        try {
            message = new JSONObject().put("appId", id).put("domain", domain).put("language", lang).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (AsyncEventListener listener : initializationListeners) {
            listener.onAsyncEventReceived(message, null);
        }
    }

    public static void additionalSupportFor(PublishCountryOrRegion countryOrRegion) {
        region = countryOrRegion.name();
    }

    /**
     * The type is ignored: every listener joins one list, once per call.
     */
    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        initializationListeners.add(listener);
    }

    public static void login(LoginConfig config) {
        userId = config.userId;
        Log.i(TAG, "login " + userId + (config.userConfig == null ? "" : " " + config.userConfig));
    }

    public static void login(String id) {
        userId = id;
        Log.i(TAG, "login " + id);
    }

    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "updateUserInfo user=" + userId + " " + config);
    }

    public static boolean show(ApiConfig config) {
        boolean shown = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(config.entranceId);
        Log.i(TAG, "show entrance=" + config.entranceId + " welcome=" + config.welcomeMessage + " shown=" + shown);
        return shown;
    }

    public static void showSingleFAQ(String faqId, ShowConversationMoment moment) {
        Log.i(TAG, "showSingleFAQ " + faqId + " contact=" + moment + " language=" + language);
    }

    public static void updateSDKLanguage(String lang) {
        language = lang;
        Log.i(TAG, "language " + lang);
    }
}
