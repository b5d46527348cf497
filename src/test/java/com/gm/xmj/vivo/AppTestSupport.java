package com.gm.xmj.vivo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.thirdskeleton.SDKUser;
import com.vivo.unionsdk.open.VivoUnionSDK;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the game-server stand-in and resets the SDK's static state that Robolectric keeps
 * between tests: GM's init flag, the signed-in user and the vivo stand-in's pay answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** Callbacks that reached the game, as "what:obj". */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void resetSdk() throws Exception {
        GameServer.start();
        // Runs before the reset, so a late answer from an earlier test cannot sign in or out after
        // it.
        settleRequests();
        set(null, GM.class, "mFlagHasInit", false);
        set(SDKUser.getInstance(), SDKUser.class, "mUserInfo", null);
        set(SDKUser.getInstance(), SDKUser.class, "mIsLogin", false);
        // Restores the pay answer a test may have changed, so each test starts from -1, false.
        VivoUnionSDK.setPayAnswer(-1, false);
    }

    protected static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Records every callback to the game, then hands it on to the game's own listener. */
    protected void recordCallbacks() throws Exception {
        Field field = GM.class.getDeclaredField("mGameListener");
        field.setAccessible(true);
        // Read before wrapping. It may be null, and then callbacks are only recorded.
        final GmListener game = (GmListener) field.get(null);
        field.set(null, (GmListener) msg -> {
            callbacks.add(msg.what + ":" + msg.obj);
            if (game != null) {
                game.onCallBack(msg);
            }
        });
    }

    protected boolean called(int what) {
        // The colon keeps called(20) from matching "200:...".
        return callbacks.stream().anyMatch(c -> c.startsWith(what + ":"));
    }

    /**
     * Lets the requests that an earlier test left in flight answer, so that their answers do not
     * sign in or out during this test.
     */
    private static void settleRequests() throws Exception {
        do {
            waitFor(() -> !requestsInFlight());
            // Idling can run callbacks that start new requests, hence the loop until none are
            // left.
            shadowOf(Looper.getMainLooper()).idle();
        } while (requestsInFlight());
    }

    private static boolean requestsInFlight() {
        // A request is in flight while some thread's stack holds an HttpInvoker frame, including
        // its anonymous runnables.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(HttpInvoker.class.getName())));
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses wall-clock time, since requests run on real threads that idling the looper does not
        // advance.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The game screen after login: the runtime reloaded on the game server's URL. */
    protected OverSeaGameActivity signedInGame() throws Exception {
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        // Comes after setup, so it wraps the listener that setup left in GM.
        recordCallbacks();
        // Login is done once the runtime's URL carries accessToken=.
        waitFor(() -> String.valueOf(EgretNativeAndroid.getLast().getUrl()).contains("accessToken="));
        return game;
    }
}
