/*
 * Robolectric tests of the SDK layer around GM and SDKUtil. They cover the H5 pay page and its
 * JavaScript bridge, the server-list callback, the account getters, and role tags added to crash
 * reports by a chained uncaught-exception handler. They also check MD5 signing of order and login
 * parameters, Base64 validation info, pay-bean parsing and URL query parsing. listen() records
 * each GM callback as a "what:obj" string in callbacks, and tests wait on a code from that list.
 * crash() installs a handler before GM's, re-inits GM and returns the first log line that carries
 * a throwable.
 */
package com.gm.xmj.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.SDKUtil;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.WebViewActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Jobs 10 and 13-18: the H5 pay page, server list, account facts, role and crash reports, signing. */
public class SdkTest extends AppTestSupport {
    /**
     * Loaded only into Robolectric's WebView, whose shadow records the URL it is given.
     */
    private static final String PAGE = "http://127.0.0.1:18088/pay/h5.html";

    private void listen() {
        // A message with what 150 and a JSON obj becomes "150:{...}", which is why the server-list
        // test drops the first four characters.
        GM.setListener(msg -> callbacks.add(msg.what + ":" + msg.obj));
    }

    @Test
    public void h5PayPageReportsResultsAndGoesBack() throws Exception {
        listen();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken once and reused, so each round of the loop builds a fresh page from
        // the same intent.
        WebViewActivity.startH5(game, PAGE);
        android.content.Intent intent = shadowOf(game).getNextStartedActivity();
        // Code 400 is reached through paySucc, 401 through payFailed and 402 through payCancel,
        // and each is expected back as a listener callback with that code.
        for (int code = 400; code <= 402; code++) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            // The WebView is found as the first child of the content frame, not by an id.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
            // The bridge object is registered under the JavaScript name "GMPayResult".
            WebViewActivity.GMPayResult result = (WebViewActivity.GMPayResult) shadowOf(webView).getJavascriptInterface("GMPayResult");
            if (code == 400) {
                result.paySucc();
            } else if (code == 401) {
                result.payFailed();
            } else {
                // Two history entries let the WebView go back, so back navigates once instead of
                // closing the page.
                shadowOf(webView).pushEntryToHistory(PAGE);
                shadowOf(webView).pushEntryToHistory("http://127.0.0.1:18088/pay/next.html");
                page.onBackPressed();
                assertFalse(page.isFinishing());
                assertEquals(1, shadowOf(webView).getGoBackInvocations());
                result.payCancel();
            }
            // A final copy of the loop variable for the lambda.
            final int expected = code;
            waitFor(() -> called(expected));
            // Each result, cancel included, closes the page after it is reported.
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void serverListFillsVersionAndAppId() throws Exception {
        listen();
        // The call returns "" at once; the list arrives later through callback 150.
        assertEquals("", GM.getServerList());
        waitFor(() -> called(150));
        // substring(4) removes the "150:" prefix.
        JSONObject reply = new JSONObject(callbacks.get(0).substring(4));
        assertEquals("1001", reply.getString("appid"));
        assertEquals("1.0.0", reply.getString("version"));
    }

    @Test
    public void accountFacts() throws Exception {
        signedInGame();
        assertEquals("1001", GM.getAppId());
        assertTrue(GM.isLogin());
        // The token is the text after "accessToken=" in the URL held by
        // EgretNativeAndroid.getLast().
        String token = EgretNativeAndroid.getLast().getUrl().split("accessToken=")[1];
        assertEquals(token, SDKUser.getInstance().getUserInfo().getToken());
        assertTrue(GM.getUserId().matches("\\d+"));
        assertEquals(SDKUser.getInstance().getUserInfo().getUid(), GM.getUserId());
        assertEquals(SDKUser.getInstance().getUserInfo().getSeesionId(), GM.getSesssionId());
        // Writes ANDROID_ID into Robolectric's secure settings, and getDeviceID reads it back.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", GM.getDeviceID());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), GM.getSDCardPath());
        set(SDKUser.getInstance(), SDKUser.class, "mIsLogin", false);
        // Once mIsLogin is false, getUserId returns "" even though user info still exists.
        assertEquals("", GM.getUserId());
        set(SDKUser.getInstance(), SDKUser.class, "mUserInfo", null);
        // With no user info, the session getter returns "" instead of failing.
        assertEquals("", GM.getSesssionId());
    }

    /** Installs a handler before GM's, as a platform would, and crashes; returns GM's report. */
    private String crash(Thread.UncaughtExceptionHandler before) {
        // Set before initApplication so that GM's handler wraps this one and becomes the new
        // default.
        Thread.setDefaultUncaughtExceptionHandler(before);
        GM.initApplication(RuntimeEnvironment.getApplication());
        // Clears the log first, so the first entry with a throwable is GM's report of this crash.
        ShadowLog.clear();
        // Calls the handler directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // get() fails the test if no report with a throwable was logged.
        return ShadowLog.getLogs().stream().filter(l -> l.throwable != null).findFirst().get().msg;
    }

    @Test
    public void roleReportTagsCrashReports() throws Exception {
        signedInGame();
        Map<String, String> role = new HashMap<>();
        role.put("roleId", "r7");
        role.put("zoneId", "z3");
        GM.submitRoleInfo(role);
        // The no-op handler takes the handed-on crash and does nothing with it.
        String report = crash((t, e) -> { });
        // The report carries " user:<id> session:<id>" followed by " role:<roleId> zone:<zoneId>".
        String user = " user:" + GM.getUserId() + " session:" + GM.getSesssionId();
        assertTrue(report, report.contains(user + " role:r7 zone:z3"));

        // The JSON-string form sets the same tags as the map form.
        GM.submitRoleInfo("{\"roleId\":\"r8\",\"zoneId\":\"z4\"}");
        assertTrue(crash((t, e) -> { }).contains(user + " role:r8 zone:z4"));
        // Bad JSON keeps the old tags, and the channel still gets the role.
        GM.submitRoleInfo("{\"roleId\":\"r9\"}");
        // The channel logs the raw string after "submitRoleInfo: ".
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("submitRoleInfo: {\"roleId\":\"r9\"}")));
        assertTrue(crash((t, e) -> { }).contains(" role:r8 zone:z4"));
    }

    @Test
    public void crashIsReportedThenHandedOn() {
        Throwable[] handedOn = new Throwable[1];
        // The earlier handler stores what GM hands on, which shows GM passes the same throwable
        // along after reporting it.
        String report = crash((t, e) -> handedOn[0] = e);
        assertTrue(report.startsWith("crash appid:1001 "));
        assertEquals("boom", handedOn[0].getMessage());
        // A second init keeps the first handler to hand on to, not itself.
        GM.initApplication(RuntimeEnvironment.getApplication());
        // Cleared first, so the assertion proves the new crash reached the first handler.
        handedOn[0] = null;
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
        assertEquals("again", handedOn[0].getMessage());
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as non-negative, and %032x pads it with zeros
        // to 32 hex digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The sign over every other parameter: values in key order, then the key. */
    private static void assertSigned(Map<String, String> params, String key) throws Exception {
        StringBuilder source = new StringBuilder();
        // TreeMap sorts the keys; the sign entry adds "", so with {a:1, b:2, nonce:N, sign:S} the
        // source is "12N" followed by the key.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            source.append(e.getKey().equals("sign") ? "" : e.getValue());
        }
        assertEquals(md5(source + key), params.get("sign"));
    }

    @Test
    public void signAddsNonceAndHashesValuesInKeyOrder() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // sign adds "nonce" to the map passed in, which is why it is read from params afterwards.
        String sign = SDKUtil.sign(params, "k");
        assertTrue(params.get("nonce").matches("[A-Za-z0-9]{10}"));
        // The keys a, b and nonce sort in that order, giving "1" + "2" + nonce + "k".
        assertEquals(md5("12" + params.get("nonce") + "k"), sign);
    }

    @Test
    public void orderAndLoginVerifyParamsAreSigned() throws Exception {
        signedInGame();
        SDKPayInfoBean bean = new SDKPayInfoBean().setProductId("p6").setProductName("60灵玉")
                .setProductPrice("6").setGameReceipts("cp-1");
        Map<String, String> order = SDKUtil.buildOrderParams(bean, "paykey");
        assertEquals("1001", order.get("gss_appid"));
        assertEquals(GM.getUserId(), order.get("gss_uid"));
        assertEquals("p6", order.get("item_id"));
        assertEquals("cp-1", order.get("game_receipts"));
        // ts is in seconds and must lie within 5 seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(order.get("ts"))) < 5);
        assertSigned(order, "paykey");

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        Map<String, String> login = new HashMap<>();
        login.put("token", "t1");
        // The map is filled in place with deviceid, gss_appid and sign.
        SDKUtil.buildLoginVerifyParams(login, "loginkey", RuntimeEnvironment.getApplication());
        assertEquals("dev9", login.get("deviceid"));
        assertEquals("1001", login.get("gss_appid"));
        assertSigned(login, "loginkey");
    }

    @Test
    public void loginResultBeforeAnyUserInfoIsKept() throws Exception {
        // extra holds a nested JSON string, and its thirdid becomes the uid even though no user
        // info existed before.
        SDKUtil.handlerLoginResult(new JSONObject("{\"userid\":\"u1\",\"username\":\"n1\",\"extra\":\"{\\\"thirdid\\\":\\\"t1\\\"}\"}"));
        assertEquals("t1", SDKUser.getInstance().getUserInfo().getUid());
    }

    @Test
    public void validateInfoIsOneLineBase64OfTheJson() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        params.put("name", "玩家");
        String info = SDKUtil.getValidateInfo(params);
        // Base64 flag 0 wraps lines at 76 characters, and the 64-character token alone makes the
        // JSON long enough to wrap, so any whitespace would show it was encoded with wrapping.
        assertFalse(info.matches("(?s).*\\s.*"));
        JSONObject json = new JSONObject(new String(Base64.decode(info, 0), "UTF-8"));
        assertEquals(params.get("authtoken"), json.getString("authtoken"));
        assertEquals("玩家", json.getString("name"));
    }

    @Test
    public void payInfoBeanFromJsonOrMap() throws Exception {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"productId", "productName", "productPrice", "productCount", "productDesc", "coinName",
                "coinRate", "roleId", "roleName", "roleGrade", "roleBalance", "vipLevel", "partyName", "zoneId", "zoneName",
                "gameReceipts"}) {
            json.put(key, key + "-v");
        }
        // All sixteen keys are present, each with the value key + "-v".
        SDKPayInfoBean bean = SDKUtil.buildSDKPayInfoBean(json.toString());
        assertEquals("productId-v", bean.getProductId());
        assertEquals("zoneId-v", bean.getZoneId());
        assertEquals("gameReceipts-v", bean.getGameReceipts());
        assertEquals("", bean.getEXT());

        json.put("ext", "http://notify");
        assertEquals("http://notify", SDKUtil.buildSDKPayInfoBean(json.toString()).getEXT());
        // A missing key stops the chain there: fields before it are set, the rest are not.
        json.remove("roleName");
        bean = SDKUtil.buildSDKPayInfoBean(json.toString());
        assertEquals("roleId-v", bean.getRoleId());
        // zoneId comes after roleName in the chain, so it stays null.
        assertNull(bean.getZoneId());

        Map<String, String> map = new HashMap<>();
        map.put("productPrice", "6");
        map.put("zoneId", "z1");
        // The map path sets each key that is present, even when most of the others are missing.
        bean = SDKUtil.buildSDKPayInfoBean(map);
        assertEquals("6", bean.getProductPrice());
        assertEquals("z1", bean.getZoneId());
        assertNull(bean.getEXT());
    }

    @Test
    public void urlRequestReadsTheQuery() {
        // %20 decodes to a space, and two pairs give two entries.
        Map<String, String> query = UrlUtils.URLRequest("http://127.0.0.1/game/index.html?game_id=1001&accessToken=a%20b");
        assertEquals(2, query.size());
        assertEquals("1001", query.get("game_id"));
        assertEquals("a b", query.get("accessToken"));
        assertTrue(UrlUtils.URLRequest("http://127.0.0.1/game/index.html").isEmpty());
        // Both a URL with no query and null give an empty map, not null.
        assertTrue(UrlUtils.URLRequest(null).isEmpty());
    }
}
