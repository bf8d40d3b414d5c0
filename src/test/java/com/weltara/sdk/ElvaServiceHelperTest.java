/*
 * Drives ElvaServiceHelper's static calls and checks the lines logged under the tag AIHelp and the
 * Unity messages. Init parses a JSON config and needs a secret, a domain and an Android app id.
 * Identity setters either log in or update the profile. Support screens pick an entrance id from
 * the given map in a fixed key order, with cached fallbacks, and language codes are normalised.
 * Because the helper keeps identity, callback object and host activity in static fields, each test
 * resets them and starts the game activity first.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privotix.unityplugin.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElvaServiceHelperTest {

    @Before
    public void newProcess() {
        // Each listed field is reset to an empty String. If a name is missing on the helper, every
        // test fails here.
        for (String cached : new String[] {"mGameObjectName", "sUserId", "sUserName", "sServerId", "sUserTags",
                "sCustomData", "sLegacyServiceEntranceId"}) {
            ReflectionHelpers.setStaticField(ElvaServiceHelper.class, cached, "");
        }
        // The host activity is cleared before the game activity is started again.
        ReflectionHelpers.setStaticField(ElvaServiceHelper.class, "sHostActivity", null);
        AndroidHost.startUnityActivity();
    }

    /**
     * Keeps only lines starting with show, showSingleFAQ included, so logins and profile updates
     * do not disturb the entrance checks.
     */
    private static List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (String sent : AndroidHost.logs("AIHelp")) {
            if (sent.startsWith("show")) {
                shown.add(sent);
            }
        }
        return shown;
    }

    private static void initialize() {
        ElvaServiceHelper.init("{\"app_secret\":\"secret\",\"domain\":\"game@aihelp.net\",\"appid_android\":\"app-11\","
                + "\"language\":\"en\",\"gameObjectName\":\"SupportObject\"}");
    }

    /**
     * Arguments alternate key and value, so map("a", 1) gives {a=1}, and every key must be a
     * String.
     */
    private static HashMap<String, Object> map(Object... entries) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put((String) entries[i], entries[i + 1]);
        }
        return map;
    }

    @Test
    public void initConnectsSupportAndTellsTheGameObject() {
        // With sandbox true the domain2 value is chosen, and zh_cn becomes zh-CN with region CN.
        ElvaServiceHelper.init("{\"sandbox\":true,\"app_secret\":\"secret\",\"domain\":\"game@aihelp.net\","
                + "\"domain2\":\"game@aihelpcn.net\",\"appid_android\":\"app-11\",\"language\":\"zh_cn\","
                + "\"gameObjectName\":\"SupportObject\"}");

        assertEquals(Collections.singletonList(
                "initialize domain=game@aihelpcn.net appId=app-11 language=zh-CN region=CN"), AndroidHost.logs("AIHelp"));
        // The success message goes to the config's gameObjectName and echoes the app id, the
        // chosen domain and the normalised language.
        assertEquals(Collections.singletonList("SupportObject.OnInitSuccess: "
                        + "{\"appId\":\"app-11\",\"domain\":\"game@aihelpcn.net\",\"language\":\"zh-CN\"}"),
                AndroidHost.unityMessages());
    }

    @Test
    public void internalInitTakesTheDomainFromItsParams() {
        // The domain passed here is the one in the initialize line.
        ElvaServiceHelper.internalInit(null, "game@aihelp.net", "secret", "app-11", "SupportObject");

        assertTrue(AndroidHost.logs("AIHelp").get(0).startsWith("initialize domain=game@aihelp.net appId=app-11 "));
    }

    @Test
    public void initWithoutSecretDomainOrAppIdDoesNothing() {
        // Each of the first three configs lacks one of app_secret, domain or appid_android, and
        // the last is not JSON, so none logs an initialize line.
        ElvaServiceHelper.init("{\"domain\":\"game@aihelp.net\",\"appid_android\":\"app-11\"}");
        ElvaServiceHelper.init("{\"app_secret\":\"secret\",\"appid_android\":\"app-11\"}");
        ElvaServiceHelper.init("{\"app_secret\":\"secret\",\"domain\":\"game@aihelp.net\"}");
        ElvaServiceHelper.init("not json");

        assertEquals(Collections.emptyList(), AndroidHost.logs("AIHelp"));
    }

    @Test
    public void onlyAUserIdLogsInOtherIdentityCallsUpdateTheProfile() {
        initialize();
        ElvaServiceHelper.setUserId("user-11");
        ElvaServiceHelper.setUserName("Ann");
        ElvaServiceHelper.setName("Anna");
        ElvaServiceHelper.setServerId(3);
        // A server id of 0 sends nothing, which is why seven lines are expected in all.
        ElvaServiceHelper.setServerId(0);
        // Empty user, name and server keep the cached values. The map form logs in again, taking
        // custom-tag-game as the tags and the map as data.
        ElvaServiceHelper.updateUserInfo("", "", "", map("custom-tag-game", "vip", "clientver", "1.2"));
        // A user id of "0" keeps user-11, and this five-argument form updates the profile instead
        // of logging in.
        ElvaServiceHelper.updateUserInfo("0", "Bo", "4", "pvp", "{\"guild\":\"x\"}");

        List<String> sent = AndroidHost.logs("AIHelp");
        assertEquals(Arrays.asList(
                "login user-11",
                "updateUserInfo user=user-11 name=Ann server= tags= data=",
                "updateUserInfo user=user-11 name=Anna server= tags= data=",
                "updateUserInfo user=user-11 name=Anna server=3 tags= data="), sent.subList(1, 5));
        assertTrue(sent.get(5).startsWith("login user-11 name=Anna server=3 tags=vip data={"));
        assertEquals("updateUserInfo user=user-11 name=Bo server=4 tags=pvp data={\"guild\":\"x\"}", sent.get(6));
        assertEquals(7, sent.size());
    }

    @Test
    public void conversationLeavesTheIdentityAsItIs() {
        initialize();
        ElvaServiceHelper.setUserId("user-20");
        ElvaServiceHelper.setServerId(5);
        // Opening a conversation logs in again with the cached user and server, leaving the name
        // empty.
        ElvaServiceHelper.showConversation("com.game.bundle", 2);

        List<String> sent = AndroidHost.logs("AIHelp");
        assertEquals("login user-20 name= server=5 tags= data=", sent.get(sent.size() - 1));
    }

    @Test
    public void supportScreensTakeTheirEntranceFromTheMapInKeyOrder() {
        initialize();
        // The preferred keys are conversationEntranceId over entranceId, operationEntranceId over
        // serviceEntranceId, helpCenterEntranceId over faqEntranceId, and faqSectionEntranceId
        // over entranceId.
        ElvaServiceHelper.showConversation("user-12", 1, map("entranceId", "E", "conversationEntranceId", "C",
                "welcomeMessage", "Hi"));
        ElvaServiceHelper.showElvaChatServiceFrom2dx("", "", "user-12", "", 1, "", map("serviceEntranceId", "S"));
        ElvaServiceHelper.showElvaChatServiceOPFrom2dx("", "", "user-12", "", 1, "", map("operationEntranceId", "O",
                "serviceEntranceId", "S"));
        ElvaServiceHelper.showFAQList(map("faqEntranceId", "F", "helpCenterEntranceId", "H"));
        ElvaServiceHelper.showFAQSection("s-1", map("faqSectionEntranceId", "FS", "entranceId", "E"));
        // A single FAQ is shown in the init language, en.
        ElvaServiceHelper.showFAQ("faq-7");

        assertEquals(Arrays.asList(
                "show entrance=C welcome=Hi shown=true",
                "show entrance=S welcome= shown=true",
                "show entrance=O welcome= shown=true",
                "show entrance=H welcome= shown=true",
                "show entrance=FS welcome= shown=true",
                "showSingleFAQ faq-7 contact=AFTER_MARKING_UNHELPFUL language=en"), shown());
    }

    @Test
    public void conversationFallsBackToTheWelcomeTextThenToTheCachedEntrance() {
        initialize();
        // With no entrance key, anotherWelcomeText becomes the entrance and is cached, so the next
        // chat screen reuses W. The FAQ list and section, called without a map, log no show line.
        ElvaServiceHelper.showConversation("user-13", 1, map("anotherWelcomeText", "W"));
        ElvaServiceHelper.showElvaChatServiceFrom2dx("", "", "user-13", "", 1, "");
        ElvaServiceHelper.showFAQList();
        ElvaServiceHelper.showFAQSection("s-2");

        assertEquals(Arrays.asList("show entrance=W welcome= shown=true", "show entrance=W welcome= shown=true"),
                shown());
    }

    @Test
    public void languageIsNormalised() {
        initialize();
        // zh_cn becomes zh-CN and EN becomes en, while the other three codes pass through
        // unchanged.
        for (String language : new String[] {"zh_cn", "EN", "ZH-Hans", "en-", "zh-hant-tw"}) {
            ElvaServiceHelper.setSDKLanguage(language);
        }

        List<String> sent = AndroidHost.logs("AIHelp");
        assertEquals(Arrays.asList("language zh-CN", "language en", "language zh-Hans", "language en-",
                "language zh-hant-tw"), sent.subList(sent.size() - 5, sent.size()));
    }

    @Test
    public void callbackObjectCanBeRedirected() {
        // Called before init, this points the success message at OtherObject, since this config
        // names no gameObjectName.
        ElvaServiceHelper.setElvaCallback("OtherObject");
        ElvaServiceHelper.init("{\"app_secret\":\"secret\",\"domain\":\"game@aihelp.net\",\"appid_android\":\"app-11\"}");

        List<String> messages = AndroidHost.unityMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("OtherObject.OnInitSuccess: "));
    }
}
