/*
 * Opens the tabs while signed in, with one reminder waiting from another user. Each of the five
 * tabs is selected in turn and must become visible. A single "do not force stop" notice is shown
 * and a device id is saved. The push registration service is started by hand; once the server
 * receives the token, the reminder gets one alarm. A second open with the notification flag lands
 * on Notifications, keeps the device id and shows no new notice. Confirming close on back finishes
 * the activity only after a delay.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.reminder.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

public class TabHostActivityTest extends AppTestCase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Counts shown dialogs whose SweetAlert content text mentions not force stopping. Dialogs
     * without that view are skipped before their text is read.
     */
    private static long killAppNotices() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(cn.pedant.SweetAlert.R.id.content_text) != null
                && text(d, cn.pedant.SweetAlert.R.id.content_text).contains("do not force stop")).count();
    }

    @Test
    public void tabsOpenRegisterPushStartRemindersAndCloseOnYes() {
        long alice = signIn("1001", "token-alice");
        long bob = server.userId("1002");
        // Due 3 600 000 ms, one hour, from now, so it still gets an alarm.
        server.createReminder(bob, alice, new Date(System.currentTimeMillis() + 3600_000), "Water the plants");
        Application app = RuntimeEnvironment.getApplication();

        TabHostActivity first = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        for (String tab : new String[]{Constants.TAB_HOME_PAGE, Constants.TAB_FRIEND_LIST,
                Constants.TAB_CREATE_REMINDER, Constants.TAB_NOTIFICATION, Constants.TAB_SETTING}) {
            first.updateSelectedFragment(tab);
            // Idling commits the tab's fragment transaction before its visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab, first.getSupportFragmentManager().findFragmentByTag(tab).isVisible());
        }
        // Five tab switches still leave exactly one notice.
        assertEquals(1, killAppNotices());
        String deviceId = AppCache.getString(AppCache.DEVICE_ID_PREF);
        assertFalse(deviceId.isEmpty());

        // The push token goes to the server; APPSTART makes ReminderBootReceiver schedule the reminder.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric queues a started service without running it, so it is built and given one
        // start command here.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitFor(() -> server.tokens().size() == 1);
        // The token saved in AppCache must be the one the server received.
        assertEquals(AppCache.getString(AppCache.NOTIFICATION_TOKEN_PREF), server.tokens().get(0));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The single alarm is for the reminder received from the other user.
        waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);

        // A push opens the tabs on Notifications; the device id is kept.
        TabHostActivity again = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra(Constants.NOTIFICATION_PARAM, true)).setup().get();
        // Opening again keeps the existing device id, and the notice count stays at 1.
        assertEquals(deviceId, AppCache.getString(AppCache.DEVICE_ID_PREF));
        assertEquals(1, killAppNotices());
        assertEquals(Constants.TAB_NOTIFICATION, ((FragmentTabHost) again.findViewById(R.id.tabhost)).getCurrentTabTag());

        again.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to close the app?", text(confirm, cn.pedant.SweetAlert.R.id.content_text));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming does not finish at once; the activity finishes only after 1000 ms of looper
        // time.
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(again.isFinishing());
    }
}
