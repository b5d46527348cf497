package com.gm.xmj.vivo;

import android.app.Activity;

/**
 * Holds the last registered splash and game activities in static fields so other code can reach
 * them; each is cleared when that activity is destroyed.
 */
public class BaseActivity extends Activity {
    private static OverSeaFaceActivity faceActivity;
    private static OverSeaGameActivity gameActivity;

    /**
     * 结束Activity
     */
    private static void doFinish(Activity activity) {
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (faceActivity == this) {
            faceActivity = null;
        }
        if (gameActivity == this) {
            gameActivity = null;
        }
    }

    public static OverSeaFaceActivity getFaceActivity() {
        return faceActivity;
    }

    public static void setFaceActivity(OverSeaFaceActivity faceActivity) {
        BaseActivity.faceActivity = faceActivity;
    }

    public static OverSeaGameActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(OverSeaGameActivity gameActivity) {
        BaseActivity.gameActivity = gameActivity;
    }
}
