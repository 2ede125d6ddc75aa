/*
 * Checks where the splash screen sends the user after its delay. It goes to the intro when nobody
 * is signed in and to the tabs when someone is. An empty force-logout flag gives a one-time
 * sign-out and the intro. Leaving before the delay opens nothing. routeFromSplash builds the
 * splash, runs the main looper 1800 ms ahead and returns the activity it started.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.raltalin.android.framework.utils.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashScreenActivityTest extends AppTestCase {

    private Intent routeFromSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Assumes the routing delay is at most 1800 ms; otherwise no started activity would be
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void nobodySignedInGoesToTheIntro() {
        Intent next = routeFromSplash();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // The intro pager shows three pages.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void signedInUserGoesToTheTabs() {
        signIn("1001", "token-alice");
        Intent next = routeFromSplash();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppCache.isFacebookLogin());
    }

    @Test
    public void signedInUserWithoutTheFlagIsSignedOutOnce() {
        signIn("1001", "token-alice");
        // An empty flag forces a sign-out, after which the flag is stored as "0" so the next
        // launch does not sign out again.
        AppCache.putString(AppCache.FORCE_LOGOUT_FLAG, "");
        Intent next = routeFromSplash();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppCache.isLogin());
        assertEquals("0", AppCache.getString(AppCache.FORCE_LOGOUT_FLAG));
    }

    @Test
    public void leavingTheSplashBeforeRoutingOpensNothing() {
        // Not made visible: under Robolectric that runs the shimmer past the routing delay.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume();
        // Back and destroy run before the delay ends, so the pending routing must be dropped and
        // no activity started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
