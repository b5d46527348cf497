/*
 * Robolectric tests that walk the app's first screens. The launch intent opens the privacy screen,
 * and agreeing stores a flag in shared preferences and starts the permission splash. The splash
 * asks only for the permissions still missing and opens the game activity after a delay posted to
 * the main looper. A refusal leads to a toast and a settings dialog, and tapping the main image
 * asks again. The last test checks that the SDK splash dialog picks its image by orientation and
 * closes after about three seconds. The permission tests share the PERMISSIONS order with the
 * result arrays they pass in.
 */
package com.gm.xmj.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.xmj.vivo.permission.PermissionUtils;
import com.gm.xmj.vivo.permission.requestresult.RequestPermissionsResultSetApp;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKSplashDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1-4 and 19: app start, privacy consent, in-app page, permission splash, splash dialog. */
public class ScreensTest extends AppTestSupport {
    /**
     * The result arrays below follow this order, so {0, 0, -1} grants both storage permissions and
     * refuses READ_PHONE_STATE (0 is PERMISSION_GRANTED, -1 is PERMISSION_DENIED).
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartOpensPrivacyScreenWithCrashHandler() {
        assertTrue(app() instanceof OverSeaApplication);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The package's launch intent resolves to PrivacyActivity, so consent comes before any
        // other screen.
        assertEquals(PrivacyActivity.class.getName(), launch.getComponent().getClassName());
        // GM.initApplication reached the channel, and Bugly's handler now stands before GM's.
        assertTrue(ShadowLog.getLogsForTag(SDKCentral.class.toString()).stream().anyMatch(l -> l.msg.equals("initApplication...")));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
    }

    @Test
    public void privacyLinksAgreeAndBack() {
        // setup() runs create, start and resume, so the content text and its spans exist before
        // they are read.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The loop pairs links[i] with words[i] and pages[i], so it relies on the spans coming
        // back in the order they were attached to the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] words = {"《用户协议》", "《隐私政策》", "《个人信息收集及使用情况清单》"};
        String[] pages = {"terms.html", "privacy_huawei.html", "perinfo.html"};
        assertEquals(3, links.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // getNextStartedActivity removes the intent it returns, so each round of the loop sees
            // only the page its own link started.
            links[i].onClick(content);
            Intent page = shadowOf(privacy).getNextStartedActivity();
            assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
            // Only the file name is checked, so the host in the URL is free to change.
            assertTrue(page.getStringExtra("url").endsWith(pages[i]));
        }

        // Back must not close the privacy screen, so the user cannot leave it without agreeing.
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());

        TextView agree = privacy.findViewById(R.id.yyb_privacy_agree);
        agree.performClick();
        // The default of false means a missing key counts as not agreed.
        assertTrue(app().getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE)
                .getBoolean("vivo_xmj_agreed_privacy", false));
        assertEquals(OverSeaFaceActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
        // After the screen is finishing, a second tap starts nothing, so repeated taps cannot open
        // the splash twice.
        agree.performClick();
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void inAppPageLoadsUrlWithJavaScript() {
        Intent intent = new Intent(app(), GMWebviewActivity.class).putExtra("url", "https://www.studio.example/terms.html");
        GMWebviewActivity page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview_wv);
        // The shadow records the last URL passed to loadUrl, which shows that the page loads the
        // "url" extra exactly as given.
        assertEquals("https://www.studio.example/terms.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void splashGrantedOpensGameAfterOneSecond() {
        // Building the activity fires the permission request at once, with ResultCode1 and all
        // three permissions when none are granted.
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        assertEquals(PermissionUtils.ResultCode1, shadowOf(face).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(face).getLastRequestedPermission().requestedPermissions.length);

        // Takes any activity started during setup out of the queue, so the null check below sees
        // only what the result callback starts.
        shadowOf(face).getNextStartedActivity();
        face.onRequestPermissionsResult(PermissionUtils.ResultCode1, PERMISSIONS, new int[]{0, 0, 0});
        // Even with every permission granted, nothing starts at once, because the game launch is
        // posted with a delay.
        assertNull(shadowOf(face).getNextStartedActivity());
        // Moving the paused main looper forward one second runs the delayed launch, and after it
        // the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(face).getNextStartedActivity().getComponent().getClassName());
        assertTrue(face.isFinishing());
    }

    @Test
    public void splashAsksOnlyForMissingPermissions() {
        // With two permissions granted at application level, the splash requests only the missing
        // phone permission.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(face).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once all three are granted, a new splash makes no request and goes straight to the
        // delayed game launch.
        face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        assertNull(shadowOf(face).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(face).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashRefusedShowsToastAndSettingsDialogAndTapAsksAgain() {
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        shadowOf(face).getNextStartedActivity();
        // No rationale flag is set here, so the phone refusal is treated as final and both the
        // toast and the settings dialog appear.
        face.onRequestPermissionsResult(PermissionUtils.ResultCode1, PERMISSIONS, new int[]{0, 0, -1});
        assertEquals("请给APP授权，否则功能无法正常使用！", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The message puts the refused permission's group name between the two tips, and only the
        // refused group is named.
        assertEquals(PermissionUtils.PermissionTip1 + "电话" + PermissionUtils.PermissionTip2, message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs the work that the positive button posted, so the settings intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(face).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI opens the settings detail page for this app.
        assertEquals("package:com.gm.xmj.vivo", settings.getDataString());
        // The splash stays alive while the user is in settings, so it can ask again.
        assertFalse(face.isFinishing());

        ShadowActivity.PermissionsRequest first = shadowOf(face).getLastRequestedPermission();
        ImageView image = face.findViewById(R.id.img_main);
        // The result array granted nothing, so the tap makes a new request object for all three
        // permissions again.
        image.performClick();
        assertNotSame(first, shadowOf(face).getLastRequestedPermission());
        assertEquals(3, shadowOf(face).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void permissionResultRules() {
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // Every call below returns false: an empty result, a final refusal and a refusal that can
        // still be asked.
        RequestPermissionsResultSetApp result = RequestPermissionsResultSetApp.getInstance();
        // An empty (interrupted) result counts as not granted.
        assertFalse(result.doRequestPermissionsResult(face, new String[0], new int[0]));
        // Storage refused for good, phone granted in the same request: only storage is named, once.
        assertFalse(result.doRequestPermissionsResult(face, PERMISSIONS, new int[]{-1, -1, 0}));
        // Kept to compare by identity later: any new dialog would replace it as the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PermissionUtils.PermissionTip1 + "存储" + PermissionUtils.PermissionTip2,
                shadowOf(dialog).getMessage().toString());
        // Refused but still askable: false, and no dialog.
        shadowOf(face.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // The rationale flag now marks the phone refusal as askable, so the result only reports
        // false.
        assertFalse(result.doRequestPermissionsResult(face, PERMISSIONS, new int[]{0, 0, -1}));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void splashDialogShowsImageForOrientationForThreeSeconds() throws Exception {
        // Any started activity can host the dialog.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        SDKSplashDialog splash = new SDKSplashDialog(activity);
        splash.start();
        ImageView image = splash.findViewById(R.id.sdk_imageView);
        // Robolectric starts in portrait, so the portrait drawable is chosen; getCreatedFromResId
        // shows which resource built it.
        assertEquals(R.drawable.splash_portrait, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(splash.isShowing());
        // Sleeps 3.2 seconds of real time, just over the three seconds, and then idle() runs
        // whatever was posted to the main looper.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());

        // "+land" adds the landscape qualifier, so a dialog built after the switch picks the
        // landscape image.
        RuntimeEnvironment.setQualifiers("+land");
        splash = new SDKSplashDialog(activity);
        splash.start();
        image = splash.findViewById(R.id.sdk_imageView);
        assertEquals(R.drawable.splash_landscape, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Dismisses by hand instead of waiting another three seconds.
        splash.dismiss();
    }
}
