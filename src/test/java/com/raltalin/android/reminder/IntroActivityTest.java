/*
 * Tests the server sign-in step of the intro screen by calling its private fbLogin through
 * reflection with a user id and a token. A known token must cache the name, both ids and the token
 * and open the tabs marked as a first login. A refused one must show the server's message in a
 * warning dialog, leave the screen open and leave the user signed out.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Sign-in from the Facebook login result on: the Graph "me" call needs Facebook's servers, so the test hands its
 * result (fbId and token) to the activity's server login.
 */
public class IntroActivityTest extends AppTestCase {

    /**
     * setup runs the intro through resume before the login call; reflection is needed because
     * fbLogin is private, and Method.invoke wraps anything it throws in InvocationTargetException.
     */
    private IntroActivity loginWithFacebookResult(String fbId, String token) throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Method fbLogin = IntroActivity.class.getDeclaredMethod("fbLogin", String.class, String.class);
        fbLogin.setAccessible(true);
        fbLogin.invoke(intro, fbId, token);
        return intro;
    }

    @Test
    public void serverLoginCachesTheUserAndOpensTheTabs() throws Exception {
        IntroActivity intro = loginWithFacebookResult("1002", "token-bob");
        // The intro finishes only once the server replies, so the test polls for it.
        waitFor(intro::isFinishing);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("IsFirstTimeLogin", false));
        assertEquals("Bob Example", AppCache.getOwnName());
        assertEquals("1002", AppCache.getOwnFbId());
        assertEquals("token-bob", AppCache.getString(AppCache.FBTOKEN_PREF));
        assertEquals(server.userId("1002"), AppCache.getOwnID());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        IntroActivity intro = loginWithFacebookResult("1002", "wrong-token");
        // The latest dialog exists before the reply arrives; its content is polled until the
        // refusal text appears.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        waitFor(() -> content.getText().toString().equals("Invalid Facebook login"));
        assertEquals(SweetAlertDialog.WARNING_TYPE, dialog.getAlerType());
        assertFalse(intro.isFinishing());
        assertFalse(AppCache.isLogin());
    }
}
