/*
 * Hosts the Egret native game runtime and links it to the GM SDK. onCreate builds a runtime with a
 * splash image over it, then registers the SDK listener and initializes the SDK. When the SDK
 * sends code 200 with a game URL, the activity opens the progress dialog, removes the splash and
 * rebuilds the runtime for that URL. The game calls named external interfaces for payment, role
 * data, the token, the version and closing the loading dialog. The dialog's progress comes from a
 * Timer that shares currentProgress and timer with the restart handler. A logout from either side
 * rebuilds the runtime and calls GM.login again.
 */
package com.gm.xmj.vivo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSeaGameActivity extends BaseActivity {

    private static final String TAG = "_OverSeaGameActivity";
    /**
     * Minimum gap in milliseconds between SDK login calls from splash taps; 5 * 1000 = 5000.
     */
    public static final long TIME_INTERVAL = 5 * 1000;
    private EgretNativeAndroid nativeAndroid;
    private CustomProgressDialog dialog;
    /**
     * Only one Timer is live at a time: startTimeTask cancels the old one before it creates a new
     * one, and stopTimeTask sets this field to null.
     */
    private Timer timer = new Timer();
    private int currentProgress = 0;
    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;
    private long mExitTime;
    private String mGameUrl;
    /**
     * Set from the role level in each doSpot message and sent as the VIP level in every later
     * doPay order.
     */
    String vipLevel = "1";
    /**
     * Starts at 0, so the first splash tap always passes the 5-second check.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime and its root layout must exist before init, because the SDK listener may
        // call reload or initEgret.
        initEgret();
        init();
    }


    /**
     * 初始化
     */
    private void init() {
        GM.setListener(new GmListener() {
            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    // Code 100 starts the SDK login.
                    case 100:
                        GM.login();
                        break;
                    case 300:
                        //用户登出,需要重新登录
                        initEgret();
                        // Before logging in again, the runtime is rebuilt with the splash image
                        // back on top.
                        GM.login();
                        break;

                    case 500://SDK退出
                        finish();
                        //SDK退出直接退出游戏
                        break;
                    case 200://长链接直接loadurl
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // msg.obj is cast to a String, so a code-200 message must carry
                                // the URL as a String.
                                final String url = (String) msg.obj;
                                if (!url.contains("logo")) {
                                    mGameUrl = url;
                                } else {
                                    mGameUrl = url;
                                }
                                // The dialog and its timer start before the runtime is rebuilt;
                                // they stay up until the game calls doCancelLoading.
                                showLoading();
                                hideLoadingView();
                                reload(mGameUrl);
                            }
                        });
                        break;
                }
            }
        });
        GM.init(this);//在设置侦听器后初始化
    }

    private void showLoading() {
        // The restart handler reads mGameUrl when it is clicked, so it reloads the latest URL even
        // though only the first handler is kept.
        DoRestart doRestart = new DoRestart() {
            @Override
            public void doRes() {

                if (mGameUrl != null) {
                    stopTimeTask();
                    currentProgress = 0;
                    dialog.setContent(currentProgress);
                    startTimeTask();
                    reload(mGameUrl);
                } else {
                    Toast.makeText(OverSeaGameActivity.this, "请关闭游戏重新进入", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The dialog is built once and reused, so the handler from the first call is the one it
        // keeps.
        if (dialog == null) {
            dialog = new CustomProgressDialog(OverSeaGameActivity.this, doRestart);
        }
        dialog.show();
        // The progress restarts from 0 on each call; for example, a second code-200 URL resets the
        // bar from 0%.
        stopTimeTask();
        currentProgress = 0;
        dialog.setContent(currentProgress);
        startTimeTask();
    }

    /**
     * 初始化Egret
     */
    private void initEgret() {
        // Each call replaces the runtime instance; the old one, if any, is released first.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        nativeAndroid = new EgretNativeAndroid(this);
        // If OpenGL ES 2.0 is unsupported, setup stops before the layout and splash image are set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The same settings are applied in reload, so every runtime instance is configured alike.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // The interfaces are registered on each new instance before the game is loaded into it.
        setExternalInterfaces();
        //初始化时先传入占位地址
        initGame("www.game-portal.example");
        // rootLayout is only updated here, and showLoadingView adds its splash image to it.
        if (nativeAndroid != null && nativeAndroid.getRootFrameLayout() != null) {
            setContentView(nativeAndroid.getRootFrameLayout());
            rootLayout = nativeAndroid.getRootFrameLayout();
        }
        showLoadingView();
    }

    /**
     * 重新加载游戏
     */
    private void reload(String gameUrl) {
        // Releases the running runtime and builds a new one for the URL; rootLayout keeps
        // pointing at the previous instance's layout.
        nativeAndroid.exitGame();
        nativeAndroid = new EgretNativeAndroid(this);
        // As in initEgret, a failed OpenGL ES check leaves the new instance unloaded and not
        // shown.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        setExternalInterfaces();
        initGame(gameUrl);
        // The new root layout replaces the content view, but rootLayout is not updated.
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * 载入游戏
     */
    private void initGame(final String gameUrl) {
        SDKLog.e(TAG, "initGame--> " + gameUrl);
        // The URL is loaded on the UI thread, so initGame can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!nativeAndroid.initialize(gameUrl)) {
                    Toast.makeText(OverSeaGameActivity.this, "Initialize native failed.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        GM.onPause();
        // nativeAndroid is not checked for null, so these lifecycle calls rely on initEgret having
        // created it.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GM.onResume();
        nativeAndroid.resume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GM.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GM.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GM.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GM.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GM.onNewIntent(intent);
    }


    private void setExternalInterfaces() {
        //错误事件
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The error text is logged only when the message is JSON with an "error" field;
                // otherwise the method returns after a parse failure note.
                try {
                    SDKLog.e(TAG, new JSONObject(message).getString("error"));
                } catch (JSONException e) {
                    SDKLog.e(TAG, "onError message failed to analyze");
                    return;
                }
                SDKLog.e(TAG, "Native get onError message: " + message);
            }
        });
        // Builds the SDK order from the game's JSON. If any required key is missing, getString
        // throws, the exception is caught and GM.pay is not called.
        nativeAndroid.setExternalInterface("doPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doPay :  " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    Map<String, String> orderInfo = new HashMap();
                    orderInfo.put("productId", jsonObject.getString("productId")); //商品ID
                    orderInfo.put("productName", jsonObject.getString("productName")); //商品名称
                    orderInfo.put("productPrice", jsonObject.getString("price")); //商品价格
                    // The quantity and the coin rate are fixed at "1". For example, price "6"
                    // leads to one product at that price.
                    orderInfo.put("productCount", "1"); //商品数量
                    orderInfo.put("productDesc", jsonObject.getString("productName")); //商品描述
                    orderInfo.put("coinName", "灵玉"); //游戏币名称
                    orderInfo.put("coinRate", "1"); //游戏币充值比例
                    orderInfo.put("roleId", jsonObject.getString("roleId")); //角色ID
                    orderInfo.put("roleName", jsonObject.getString("roleName")); //角色名称
                    orderInfo.put("roleGrade", ""); //角色等级
                    orderInfo.put("roleBalance", ""); //角色余额
                    orderInfo.put("vipLevel", vipLevel); //VIP等级
                    orderInfo.put("partyName", "");//公会名
                    orderInfo.put("zoneId", jsonObject.getString("serverId")); //服ID
                    orderInfo.put("zoneName", jsonObject.getString("serverName")); //服名称
                    orderInfo.put("gameReceipts", jsonObject.getString("extra")); //透传参数
                    // notifyUrl is optional and, when present, is passed to the SDK as "ext".
                    if (jsonObject.has("notifyUrl")) {
                        orderInfo.put("ext", jsonObject.getString("notifyUrl"));
                    }
                    GM.pay(orderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        //玩家信息
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "spot :  " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // "extra" holds a second JSON document as a string, which is parsed again for
                    // each role field.
                    String roleName = new JSONObject(jsonObject.getString("extra")).getString("roleName");
                    String roleServer = new JSONObject(jsonObject.getString("extra")).getString("roleServer");
                    String roleLevel = new JSONObject(jsonObject.getString("extra")).getString("roleLevel");
                    String roleId = new JSONObject(jsonObject.getString("extra")).getString("roleId");
                    // The role level is stored so the next doPay sends it as the VIP level.
                    vipLevel = roleLevel;
                    Map map = new HashMap(); //定义传入服务器参数
                    map.put("serverId", roleServer);
                    map.put("serverName", roleServer);
                    map.put("roleId", roleId);
                    map.put("roleName", roleName);
                    map.put("roleLevel", roleLevel);
                    map.put("roleCreateTime", "");
                    map.put("cpUid", roleId);
                    String spotType = jsonObject.getString("spotType");
                    switch (spotType) {
                        case "1":

                            break;
                        case "3":

                            break;
                        case "4":

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //分享回调
        nativeAndroid.setExternalInterface("share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                SDKLog.d(TAG, "share: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    //分享渠道ID
                    String shareID = jsonObject.getString("shareID");
                    //分享渠道简称
                    String shareName = jsonObject.getString("shareName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //从游戏地址中取token,并传递给游戏
        nativeAndroid.setExternalInterface("doGetToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                SDKLog.d(TAG, "doGetToken ");
                String token = "";
                // The token is read from the query of the last URL the SDK delivered, not from the
                // message.
                Map<String, String> map = UrlUtils.URLRequest(mGameUrl);
                // If there is no parsed map or no accessToken, nothing is sent back, so the game
                // gets no doGetTokenDone reply.
                if (map == null || map.size() <= 0) {
                    return;
                }
                token = map.get("accessToken");
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                nativeAndroid.callExternalInterface("doGetTokenDone", token);
            }
        });
        nativeAndroid.setExternalInterface("doLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doLogout");
                // Rebuilds the runtime and restores the splash before asking the SDK to log in
                // again.
                initEgret();
                GM.login();//登出之后直接重连
            }
        });
        //游戏版本号
        nativeAndroid.setExternalInterface("doGetVersion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The app's version code is returned to the game as a string through
                // doGetVersionDone.
                String versionCode = String.valueOf(UCommUtil.getVersionCode(OverSeaGameActivity.this));
                SDKLog.d(TAG, "doGetVersion" + versionCode);
                nativeAndroid.callExternalInterface("doGetVersionDone", versionCode);
            }
        });
        //隐藏loading
        nativeAndroid.setExternalInterface("doCancelLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                //显示浮标
                SDKLog.d(TAG, "doCancelLoading ");
                // After a one-second delay, the timer stops, the progress dialog closes and the
                // floating layer is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopTimeTask();
                        dialog.cancel();
                        try {
                            // The floating layer is found by reflection, and each exception is
                            // only printed, so a missing class leaves the game running without it.
                            Class<?> clazz = Class.forName("ui.anew.com.myfloatview.FloatingLayer");
                            Method method = clazz.getMethod("show", Activity.class);
                            method.invoke(clazz.newInstance(), OverSeaGameActivity.this);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        });
        nativeAndroid.setExternalInterface("doBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        //查询绑定
        nativeAndroid.setExternalInterface("doQuery", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "查询绑定");
            }
        });
        //浮标切换语言
        nativeAndroid.setExternalInterface("doLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doLanguage ---> ");
            }
        });
        nativeAndroid.setExternalInterface("doEventInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doEventInfo ---> ");
            }
        });
        nativeAndroid.setExternalInterface("doAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doAdShow ---> ");
            }
        });
        nativeAndroid.setExternalInterface("openURL", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "openURL ---> " + message);
            }
        });

        // Reports the engine state, such as "start" or "running", to handleStateEvent; parse
        // failures are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    String state = new JSONObject(message).getString("state");
                    handleStateEvent(state);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    /**
     * 监视事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and given to GM.quit instead of finishing the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GM.quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * event.state事件处理
     **/
    private void handleStateEvent(String state) {
        switch (state) {
            case "start":
                Log.e(TAG, "stateEngineStarted");
                break;
            case "running":
                Log.e(TAG, "stateEngineRunning");
                break;
        }
    }

    /**
     * 显示加载提示图
     */
    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.web_background);
        launchScreenImageView.setImageDrawable(drawable);
        launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Taps on the splash image call GM.login at most once per TIME_INTERVAL. With the last
        // call at t=0, a tap at 3000 ms is ignored and a tap at 6000 ms logs in again.
        launchScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if (time - mLastClickTime > TIME_INTERVAL) {
                    GM.login();
                    mLastClickTime = time;
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // rootLayout must be set first; initEgret does that just before this call.
        rootLayout.addView(launchScreenImageView, lp);
    }

    /**
     * 隐藏加载提示层
     */
    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeat calls harmless, because the first call clears
                // launchScreenImageView.
                if (rootLayout != null && launchScreenImageView != null) {
                    rootLayout.removeView(launchScreenImageView);
                    Drawable logoDrawable = launchScreenImageView.getDrawable();
                    launchScreenImageView.setImageDrawable(null);
                    // The image is detached from its drawable and the drawable's callback is
                    // cleared so that neither keeps a reference to the other.
                    logoDrawable.setCallback(null);
                    launchScreenImageView = null;
                }
            }
        });
    }

    private void startTimeTask() {
        // Cancelling first makes sure two timers never both step the progress.
        stopTimeTask();
        timer = new Timer();
        // Ticks every 50 ms with no initial delay, and each step runs on the UI thread because it
        // touches the dialog. From 0, the bar reaches 99 after 99 ticks, about 4.95 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress stops at 99; 100% is never shown, and the following tick
                        // cancels the timer.
                        if (currentProgress < 99) {
                            currentProgress = currentProgress + 1;
                            dialog.setContent(currentProgress);
                        } else {
                            stopTimeTask();
                        }
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Safe to call repeatedly, because after the first call the null check skips it.
     */
    private void stopTimeTask() {
        SDKLog.d(TAG, "stopTimeTask");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GM.onDestroy();
        // The timer is stopped before the dialog is dismissed, so no tick updates a dismissed
        // dialog.
        stopTimeTask();
        if (dialog != null) {
            dialog.dismiss();
        }
        nativeAndroid.exitGame();
    }
}
