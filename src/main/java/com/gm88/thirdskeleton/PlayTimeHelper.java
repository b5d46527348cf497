/*
 * Holds a process-wide play-time flag and refreshes it from a server. getInstance lazily creates
 * the single instance. isPlayTime posts an asynchronous request that names the game, and its
 * callback stores the reply's play_time value through setPlayTime, which getPlayTime then reads.
 * The flag stays false until a usable reply arrives.
 */
package com.gm88.thirdskeleton;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayTimeHelper {

    private static final String TAG = PlayTimeHelper.class.toString();
    public static volatile PlayTimeHelper mInstance;
    private boolean isPlayTime;


    public void setPlayTime(boolean isPlayTime) {
        SDKLog.d(TAG, "PlayTime：" + isPlayTime);
        this.isPlayTime = isPlayTime;
    }

    public boolean getPlayTime() {
        return isPlayTime;
    }

    public static PlayTimeHelper getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (PlayTimeHelper.class) {
                if (mInstance == null) {
                    mInstance = new PlayTimeHelper();
                }
            }
        }
        return mInstance;
    }

    public void isPlayTime() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "game.hard_settings");
        map.put("game_id", SDKConfigManager.getInstance( SDKCentral.getActivity()).getAppId());
        UCommUtil.testMapInfo(map);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m.studio.example/api/", map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                SDKLog.d(TAG, "result：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // getBoolean throws if play_time is missing, even when status is not "true";
                    // the catch then leaves the previous flag as it was.
                    Boolean play_time = jsonObject.getBoolean("play_time");
                    if (status.equals("true")) {
                        setPlayTime(play_time);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}
