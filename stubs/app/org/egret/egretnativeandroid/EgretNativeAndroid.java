/*
 * Stand-in for the Egret native runtime, an engine that is not rebuilt here: it renders nothing.
 * It keeps the page URL, the script interfaces registered on it and what is sent to the script
 * (exitGame drops the URL and the interfaces), so that a test or a run can play the game
 * script's side on the runtime made last.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static EgretNativeAndroid last;

    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, String> sentToScript = new HashMap<>();
    private String url;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
        last = this;
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub; the Egret runtime checks whether the device supports OpenGL
        // ES.
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public boolean initialize(String url) {
        this.url = url;
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String value) {
        sentToScript.put(name, value);
    }

    /** Stops the game and releases its page: the URL and the script interfaces are dropped. */
    public void exitGame() {
        url = null;
        interfaces.clear();
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The runtime made last, as the game script would see it. */
    public static EgretNativeAndroid getLast() {
        return last;
    }

    public String getUrl() {
        return url;
    }

    /** Calls an interface that the app registered, as the game script does. */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /** The last value the app sent to the script under that name, or null. */
    public String getSentToScript(String name) {
        return sentToScript.get(name);
    }
}
