/*
 * Drives the game activity under Robolectric through start-up, login, the loading dialog, messages
 * from the game script, payment, quit, logout and the real-name check. Each test builds the
 * activity and lets the main looper run. It then checks the runtime's URL and views, the dialogs
 * and toasts shown, the callbacks recorded through AppTestSupport, and the log lines. Steps that
 * depend on background HTTP answers use waitFor, which keeps idling the main looper until the
 * condition holds or ten seconds pass.
 */
package com.gm.xmj.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gm88.gmcore.GM;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.WebViewActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 5-12 and 16: the game screen, login, loading dialog, script bridge, payment, quit, logout. */
public class GameTest extends AppTestSupport {
    /**
     * Order JSON for doPay, with the price left as %s. Tests fill in "6" for a normal order and
     * "0" for an order that gets callback 401.
     */
    private static final String ORDER = "{\"productId\":\"p6\",\"productName\":\"60灵玉\",\"price\":\"%s\",\"roleId\":\"r1\","
            + "\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"extra\":\"cp-1\"}";

    /**
     * Only create runs here, so anything posted to the main looper during it waits; sign-in is
     * checked only after the idle call below runs it.
     */
    @Test
    public void gameStartShowsRuntimeWithLaunchImageAndStartsLogin() {
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).create().get();
        EgretNativeAndroid runtime = EgretNativeAndroid.getLast();
        // A new runtime starts on the portal address, before any login.
        assertEquals("www.game-portal.example", runtime.getUrl());
        FrameLayout root = runtime.getRootFrameLayout();
        // The launch image is the first child of the root frame, and the root frame is the first
        // child of the content view.
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals(root, ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0));
        // init answers 100, and the game's answer to it signs in with vivo.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("local-open-id", SDKUser.getInstance().getUserInfo().getBiliUid());
    }

    /**
     * Checks that after login the launch image is gone and the loading dialog counts toward 99
     * percent. Then checks that restart counts again on a new runtime, and that doCancelLoading
     * closes the dialog only after a delay.
     */
    @Test
    public void loginLoadsGameUrlUnderLoadingDialog() throws Exception {
        OverSeaGameActivity game = signedInGame();
        EgretNativeAndroid runtime = EgretNativeAndroid.getLast();
        assertTrue(runtime.getUrl().startsWith("http://127.0.0.1:18088/game/index.html?game_id=1001&accessToken="));
        assertTrue(GM.isLogin());
        assertEquals(runtime.getRootFrameLayout(), ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0));
        // No children: the launch image is no longer in the root frame once the game URL has
        // loaded.
        assertEquals(0, runtime.getRootFrameLayout().getChildCount());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The count goes up to 99 and stops there.
        TextView percent = loading.findViewById(R.id.loadingTv);
        waitFor(() -> percent.getText().toString().equals("99%"));
        // Sleeping and idling again shows that the count stays at 99 on later ticks instead of
        // moving on.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99%", percent.getText().toString());
        assertEquals(99, ((ProgressBar) loading.findViewById(R.id.progress_bar)).getProgress());

        // Restart reloads the game URL and counts again.
        String url = runtime.getUrl();
        loading.findViewById(R.id.progress_dialog_restart).performClick();
        // The restart builds a new runtime; the old one no longer holds a URL, and the new one
        // loads the same address.
        assertNotSame(runtime, EgretNativeAndroid.getLast());
        assertNull(runtime.getUrl());
        assertEquals(url, EgretNativeAndroid.getLast().getUrl());
        // The count started over, so right after the click it is below 99.
        assertTrue(Integer.parseInt(percent.getText().toString().replace("%", "")) < 99);

        // doCancelLoading closes the dialog a second later.
        EgretNativeAndroid.getLast().callFromScript("doCancelLoading", "");
        // Still showing straight after the call; it closes only once idleFor has moved the looper
        // clock on by one second.
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
    }

    /**
     * An empty access token makes verification fail: the game gets 201, a toast shows the error,
     * and the user counts as signed out.
     */
    @Test
    public void refusedLoginVerifyToastsErrorAndSends201() throws Exception {
        signedInGame();
        SDKUser.getInstance().getUserInfo().setAccessToken("");
        SDKUser.getInstance().loginVerify();
        waitFor(() -> called(201));
        assertEquals("登录验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(GM.isLogin());
    }

    /**
     * Only create runs, so the sign-in queued on the looper has not happened yet. Clearing
     * mUserInfo makes the first tap's sign-in visible.
     */
    @Test
    public void launchImageTapLogsInAtMostOncePerFiveSeconds() throws Exception {
        Robolectric.buildActivity(OverSeaGameActivity.class).create();
        ImageView launch = (ImageView) EgretNativeAndroid.getLast().getRootFrameLayout().getChildAt(0);
        set(SDKUser.getInstance(), SDKUser.class, "mUserInfo", null);
        launch.performClick();
        // The first tap signs in at once, without idling the looper.
        assertEquals("local-open-id", SDKUser.getInstance().getUserInfo().getBiliUid());
        SDKUser.getInstance().getUserInfo().setBiliUid("tapped");
        // This tap comes within five seconds of the first, so it signs in nothing and the marker
        // uid "tapped" stays.
        launch.performClick();
        assertEquals("tapped", SDKUser.getInstance().getUserInfo().getBiliUid());
    }

    /**
     * Sends each kind of script message and checks the activity's answer: token, version, spot
     * events, error and state reports, share, and logout.
     */
    @Test
    public void scriptBridge() throws Exception {
        OverSeaGameActivity game = signedInGame();
        // A game URL without a token: doGetToken gets no answer.
        SDKCentral.makeCallBack(200, "http://127.0.0.1:18088/game/index.html?game_id=1001");
        // A 200 callback carrying a URL makes the game load that URL.
        waitFor(() -> EgretNativeAndroid.getLast().getUrl().endsWith("game_id=1001"));
        EgretNativeAndroid runtime = EgretNativeAndroid.getLast();
        runtime.callFromScript("doGetToken", "");
        // null means no doGetTokenDone reply was sent back to the script.
        assertNull(runtime.getSentToScript("doGetTokenDone"));
        runtime.callFromScript("doGetVersion", "");
        assertEquals("1", runtime.getSentToScript("doGetVersionDone"));
        // spotType 3, with a roleLevel of 37 inside the nested extra JSON, sets the activity's
        // vipLevel to "37".
        runtime.callFromScript("doSpot", "{\"spotType\":\"3\",\"extra\":\"{\\\"roleName\\\":\\\"hero\\\","
                + "\\\"roleServer\\\":\\\"s1\\\",\\\"roleLevel\\\":\\\"37\\\",\\\"roleId\\\":\\\"r1\\\"}\"}");
        assertEquals("37", game.vipLevel);
        // Malformed JSON, a valid error and a running state each leave their own log line under
        // the activity's tag, checked below. share is only sent; nothing about it is asserted.
        runtime.callFromScript("@onError", "not json");
        runtime.callFromScript("@onError", "{\"error\":\"boom\"}");
        runtime.callFromScript("@onState", "{\"state\":\"running\"}");
        runtime.callFromScript("share", "{\"shareID\":\"1\",\"shareName\":\"wx\"}");
        String tag = "_OverSeaGameActivity";
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("onError message failed to analyze")));
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("boom")));
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("stateEngineRunning")));

        // Verifying again reloads a URL with accessToken; after that, doGetToken answers with the
        // user's token.
        SDKUser.getInstance().loginVerify();
        waitFor(() -> EgretNativeAndroid.getLast().getUrl().contains("accessToken="));
        runtime = EgretNativeAndroid.getLast();
        runtime.callFromScript("doGetToken", "");
        assertEquals(SDKUser.getInstance().getUserInfo().getToken(), runtime.getSentToScript("doGetTokenDone"));

        // doLogout rebuilds the runtime and logs in again.
        callbacks.clear();
        runtime.callFromScript("doLogout", "");
        assertEquals("www.game-portal.example", EgretNativeAndroid.getLast().getUrl());
        // callbacks was cleared just before, so this 200 can only come from the new login.
        waitFor(() -> called(200));
    }

    /**
     * With the user signed out, doPay answers with a toast asking the user to sign in first.
     */
    @Test
    public void payNotSignedInToasts() throws Exception {
        Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        SDKUser.getInstance().logout();
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each pay answer logs one line starting with onVivoPayResult:, under any tag. The count tells
     * how many answers have arrived, and the test waits on it before moving to the next order.
     */
    private static long payResults() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("onVivoPayResult: ")).count();
    }

    @Test
    public void payAnswersOfTheVivoSdk() throws Exception {
        signedInGame();
        // The list can hold orders from earlier tests, so the checks compare against this starting
        // count.
        int completed = VivoUnionSDK.getCompletedOrders().size();
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        waitFor(() -> payResults() == 1);
        // With the answer resetSdk sets, (-1, false), no order is reported complete.
        assertEquals(completed, VivoUnionSDK.getCompletedOrders().size());
        assertEquals("60灵玉", VivoUnionSDK.getLastPayInfo().getProductName());
        // The description is the product name followed by " x1".
        assertEquals("60灵玉 x1", VivoUnionSDK.getLastPayInfo().getProductDesc());

        // (0, true) and then (-100, true) each add one completed order, while (-100, false) adds
        // none. In these four cases completion goes with the second value, whatever the code is.
        VivoUnionSDK.setPayAnswer(0, true);
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        waitFor(() -> payResults() == 2);
        assertEquals(completed + 1, VivoUnionSDK.getCompletedOrders().size());

        VivoUnionSDK.setPayAnswer(-100, true);
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        waitFor(() -> payResults() == 3);
        assertEquals(completed + 2, VivoUnionSDK.getCompletedOrders().size());

        VivoUnionSDK.setPayAnswer(-100, false);
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        waitFor(() -> payResults() == 4);
        assertEquals(completed + 2, VivoUnionSDK.getCompletedOrders().size());
    }

    /**
     * A price of 0 gets callback 401. A token the server did not issue makes the game open
     * WebViewActivity on the server's pay login page instead.
     */
    @Test
    public void refusedOrderOpensMessagePageOrSends401() throws Exception {
        OverSeaGameActivity game = signedInGame();
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "0"));
        waitFor(() -> called(401));

        SDKUser.getInstance().getUserInfo().setToken("not-issued");
        EgretNativeAndroid.getLast().callFromScript("doPay", String.format(ORDER, "6"));
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can
            // still read its url extra afterwards.
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName());
        });
        assertEquals("http://127.0.0.1:18088/pay/login.html", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * The back key opens the quit dialog. The negative button leaves the activity running; the
     * positive button sends 500 and finishes the activity.
     */
    @Test
    public void backKeyAsksToQuit() throws Exception {
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        // Installed before the back key is pressed, so the 500 sent on confirm is recorded.
        recordCallbacks();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认退出游戏？", shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called(500));
        assertTrue(game.isFinishing());
    }

    /**
     * GM.logout clears the login state and user info at once. Then 300 and 200 arrive as the game
     * builds a new runtime and signs in again.
     */
    @Test
    public void logoutClearsUserAndLogsInAgain() throws Exception {
        signedInGame();
        EgretNativeAndroid before = EgretNativeAndroid.getLast();
        callbacks.clear();
        GM.logout();
        assertFalse(GM.isLogin());
        assertNull(SDKUser.getInstance().getUserInfo());
        waitFor(() -> called(300) && called(200));
        assertNotSame(before, EgretNativeAndroid.getLast());
        // The replaced runtime no longer holds a URL.
        assertNull(before.getUrl());
        assertTrue(GM.isLogin());
    }

    /**
     * The vivo SDK's real-name answer decides the callback: true gives 610, false gives 611.
     */
    @Test
    public void realNameCheck() throws Exception {
        signedInGame();
        VivoUnionSDK.setRealName(true);
        GM.antiAddiction();
        waitFor(() -> called(610));
        VivoUnionSDK.setRealName(false);
        GM.antiAddiction();
        waitFor(() -> called(611));
    }
}
