/*
 * Walks the settings tab in one test while signed in. It checks the profile name and loaded
 * picture and the auto-accept toggle, which is saved to AppCache. It opens the FAQ list, the
 * credits page in a WebView and the rate, share and Facebook links. Sign-out is tried first with
 * the server stopped, which shows a connection error and keeps the session. It is then tried with
 * the server restarted on the same port, which clears the session and goes to the intro. Each
 * click helper idles the main looper for two seconds, so posted and delayed UI work runs before
 * asserting.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StandInServer;

public class SettingFragmentTest extends AppTestCase {
    /**
     * Set by the test and used by every helper below.
     */
    private TabHostActivity tabs;

    @Test
    public void settingsShowTheUserAndOpenEachPage() throws Exception {
        long id = signIn("1001", "token-alice");
        AppCache.saveUserData("Alice Example", null, "1001", "token-alice", id);
        tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tabs.updateSelectedFragment(Constants.TAB_SETTING);
        // Lets the fragment switch and its posted work run before views are looked up.
        idle();
        assertEquals("Alice Example", ((TextView) tabs.findViewById(R.id.profileName)).getText().toString());
        ImageView pict = tabs.findViewById(R.id.profilePict);
        // The picture loads in the background, so the test waits until a bitmap is set.
        waitFor(() -> pict.getDrawable() instanceof BitmapDrawable);

        TextView autoAccept = tabs.findViewById(R.id.autoAccept);
        assertEquals(tabs.getString(R.string.settings_auto_accept_on), autoAccept.getText().toString());
        // Each click flips the setting, and two clicks leave it on again.
        click(R.id.autoAcceptWrapper);
        assertFalse(AppCache.isAutoAcceptReminder());
        assertEquals(tabs.getString(R.string.settings_auto_accept_off), autoAccept.getText().toString());
        click(R.id.autoAcceptWrapper);
        assertTrue(AppCache.isAutoAcceptReminder());

        FaQActivity faq = Robolectric.buildActivity(FaQActivity.class, opened(R.id.faqWrapper)).setup().get();
        ExpandableListView questions = faq.findViewById(R.id.expandableListView);
        idle();
        // Seven question groups; clicking group 0 expands it, so list child 1 is its answer.
        assertEquals(7, questions.getExpandableListAdapter().getGroupCount());
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        idle();
        assertEquals(faq.getString(R.string.answer1), ((TextView) questions.getChildAt(1)).getText().toString());

        Intent credits = opened(R.id.creditWrapper);
        assertEquals("http://credits.example/credit.html", credits.getStringExtra("webContent"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, credits).setup().get();
        assertEquals("http://credits.example/credit.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());

        String store = "https://play.google.com/store/apps/details?id=com.raltalin.android.reminder";
        assertEquals(store, opened(R.id.rateUsWrapper).getDataString());
        // Share goes through a chooser, so the real share Intent is the EXTRA_INTENT of the
        // started one.
        Intent share = opened(R.id.shareWrapper).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        assertEquals("www.facebook.com", opened(R.id.fbShareWrapper).getData().getHost());

        // Kept so the server can be restarted on the port the app was using.
        int port = server.port();
        server.stop();
        signOut();
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.content_text).equals(tabs.getString(R.string.fail_connect_server)));
        // After the failed sign-out the stored Facebook id is still there.
        assertEquals("1001", AppCache.getOwnFbId());

        server = StandInServer.start(port);
        signOut();
        // A successful sign-out finishes the tabs, clears the id and starts the intro with
        // IsLogout true.
        waitFor(tabs::isFinishing);
        assertNull(AppCache.getOwnFbId());
        Intent intro = shadowOf(tabs).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("IsLogout", false));
    }

    /**
     * Needs the confirm dialog to be the latest one shown.
     */
    private void signOut() {
        click(R.id.logoutButton);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /**
     * Returns null if the click starts nothing. Reading the intent removes it from the queue, so
     * each call sees only its own.
     */
    private Intent opened(int id) {
        click(id);
        return shadowOf(tabs).getNextStartedActivity();
    }

    private void click(int id) {
        tabs.findViewById(id).performClick();
        idle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs main-looper tasks and advances the clock two seconds, so work posted with a delay
        // up to that also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
