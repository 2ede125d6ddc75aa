package com.raltalin.android.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.raltalin.android.framework.http.AppHttpDefaultDriver;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Each test gets a fresh application, a fresh stand-in server on loopback and an empty cache.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startApp() throws Exception {
        // The Facebook SDK's own background calls are dropped: nothing leaves this machine.
        FacebookSdk.setExecutor(command -> { });
        server = StandInServer.start(0);
        Constants.SERVER_URL = server.url();
        Constants.IMAGE_URL_FRONT = server.url();
        ((DefaultHttpClient) AppHttpDefaultDriver.client).getCookieStore().clear();
        AppCache.ctx = null;
        AppCache.sharedPref = null;
        AppCache.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Caches a user as the sign-in leaves it. */
    protected long signIn(String fbId, String token) {
        long id = server.userId(fbId);
        AppCache.putString(AppCache.FORCE_LOGOUT_FLAG, "0");
        AppCache.saveUserData(null, null, fbId, token, id);
        return id;
    }

    /** Runs the main looper until the condition holds: replies arrive from background threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
