/*
 * Drives a reminder alarm from push to close under Robolectric. Setup signs in as the recipient,
 * pushes a reminder from another user and waits for the server to mark it ACCEPTED. It then takes
 * the Intent saved in the first scheduled alarm's PendingIntent and registers the ringtone with
 * ShadowMediaPlayer. One test broadcasts that Intent and follows it through the notification, the
 * alarm page, the ringing player and the COMPLETED status. The other opens the page through the
 * notification carried inside the Intent. Both read the player slot that the create listener
 * fills.
 */
package com.raltalin.android.reminder;

import static com.raltalin.android.reminder.PushTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Date;

public class ReminderAlarmTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private long bob, reminder;
    private Date at;
    /**
     * The Intent the AlarmManager would deliver; holding it lets each test fire the alarm at once
     * instead of waiting for the clock.
     */
    private Intent alarm;
    /**
     * Filled by the MediaPlayer create listener set in setup, so it holds the player that the
     * alarm page creates.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    /** Bob (auto-accept on) gets Alice's reminder by push: its alarm is scheduled. */
    @Before
    public void alarmScheduled() {
        bob = signIn("1002", "token-bob");
        AppCache.putString(AppCache.FULLNAME_PREF, "Bob Example");
        // PushTest.HOUR ahead, so the reminder is still in the future when it is accepted and
        // scheduled.
        at = new Date(System.currentTimeMillis() + PushTest.HOUR);
        reminder = server.createReminder(server.userId("1001"), bob, at, "Buy milk");
        PushTest.push("201", bob, server.reminderJson(reminder));
        // Acceptance happens in the background, so the alarm list is read only after the server
        // shows the new status.
        waitFor(() -> "ACCEPTED".equals(server.status(reminder, bob)));
        // Takes the first scheduled alarm as this reminder's alarm.
        alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
        // ShadowMediaPlayer throws on a data source it has no info for. This registers the raw
        // ringtone as 60 000 ms long with no preparation delay, so the page can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.alarm_ringtone), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
    }

    private void assertShows(Activity page) {
        assertEquals("Alice Example", ((TextView) page.findViewById(R.id.remindBy)).getText().toString());
        assertEquals("Buy milk", ((TextView) page.findViewById(R.id.remindTodo)).getText().toString());
        // The expected line is the time in "h:mm a", upper-cased so the AM/PM marker matches, then
        // " | " and the date in "dd MMM yyyy".
        assertEquals(Util.getFormattedDate(at, "h:mm a").toUpperCase() + " | " + Util.getFormattedDate(at, "dd MMM yyyy"),
                ((TextView) page.findViewById(R.id.remindOn)).getText().toString());
    }

    @Test
    public void alarmNotifiesRingsAndCompletes() {
        // Broadcasting the saved Intent acts as the alarm going off.
        app.sendBroadcast(alarm);
        // COMPLETED shows that handling the alarm also reported the reminder as done to the
        // server.
        waitFor(() -> "COMPLETED".equals(server.status(reminder, bob)));

        PushTest.find("Alice Example reminds you", "Buy milk");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestAlarmSplashActivity.class.getName(), opened.getComponent().getClassName());
        // setup() runs create, start, resume and visible, and the ringtone is expected to be
        // playing after that.
        ActivityController<TestAlarmSplashActivity> controller = Robolectric.buildActivity(TestAlarmSplashActivity.class, opened).setup();
        TestAlarmSplashActivity page = controller.get();
        assertShows(page);
        assertTrue(player[0].isPlaying());
        page.findViewById(R.id.closeButton).performClick();
        assertTrue(page.isFinishing());
        // Destroying the page must release the player, which ShadowMediaPlayer reports as the END
        // state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void reminderNotificationOpensTheAlarmPage() {
        // The alarm Intent carries a ready-built Notification, and its contentIntent is what a tap
        // on it would open.
        Notification n = alarm.getParcelableExtra(ReminderAlarmReceiver.NOTIFICATION);
        assertNotNull(n);
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<AlarmSplashActivity> controller = Robolectric.buildActivity(AlarmSplashActivity.class, opened).setup();
        AlarmSplashActivity page = controller.get();
        // This page also greets the user by the full name cached in setup.
        assertEquals("Hey Bob Example!", ((TextView) page.findViewById(R.id.userName)).getText().toString());
        assertShows(page);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }
}
