/*
 * Tests how incoming pushes become notifications and alarms. push starts the listener service once
 * with the push data as its extras; posted, alarms, text and find read back Robolectric's
 * notification and alarm managers, and NotificationFeedbackServiceTest reuses them. Each test
 * starts with 1002 signed in and a reminder from 1001 due an hour ahead. The tests cover
 * auto-accept, the Accept/Reject request, the sender's view of answers and announcements, and
 * pushes that must be ignored.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.gcm.MyGcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;
import java.util.List;

public class PushTest extends AppTestCase {
    /**
     * Package-private so NotificationFeedbackServiceTest can time its reminder the same way.
     */
    static final long HOUR = 3600_000;
    private long alice, bob, reminder;
    private Date at;

    @Before
    public void aliceRemindsBob() {
        bob = signIn("1002", "token-bob");
        alice = server.userId("1001");
        at = new Date(System.currentTimeMillis() + HOUR);
        reminder = server.createReminder(alice, bob, at, "Buy milk");
    }

    /** Delivers a push as the GCM stand-in does: one service start whose extras are the data. */
    static void push(String type, long me, String message) {
        // The addressee id travels as a string in the "me" extra, next to the type code and the
        // message body.
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent(app, MyGcmListenerService.class).putExtra("from", "000000000000")
                .putExtra("type", type).putExtra("me", String.valueOf(me)).putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, data).create().startCommand(0, 1);
    }

    static List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static List<ScheduledAlarm> alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * String.valueOf turns a missing extra into "null" instead of failing, so find simply skips
     * such a notification.
     */
    static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** The posted notification with that title and text. */
    static Notification find(String title, String text) {
        // Throws AssertionError when nothing matches, so a bare call is itself an assertion.
        for (Notification n : posted())
            if (title.equals(text(n, Notification.EXTRA_TITLE)) && text.equals(text(n, Notification.EXTRA_TEXT))) return n;
        throw new AssertionError("Not posted: " + title + " / " + text);
    }

    @Test
    public void newReminderWithAutoAcceptIsAcceptedScheduledAndTold() {
        push("201", bob, server.reminderJson(reminder));
        // Auto-accept is not turned off here, so the status must change with no tap.
        waitFor(() -> "ACCEPTED".equals(server.status(reminder, bob)));

        // at was taken before the push, so the lead of the elapsed-realtime alarm can only fall
        // short of an hour, by at most a minute of slack.
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        long lead = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(lead > HOUR - 60_000 && lead <= HOUR);
        find("New reminder", "Alice Example set a reminder for you: Buy milk on "
                + Util.getFormattedDate(at, "dd MMM yyyy h:mm a"));
    }

    @Test
    public void newReminderWithoutAutoAcceptOffersAcceptAndReject() {
        AppCache.updateAutoAcceptReminder(false);
        push("201", bob, server.reminderJson(reminder));

        Notification n = posted().get(0);
        assertEquals("Reminder request", text(n, Notification.EXTRA_TITLE));
        assertTrue(text(n, Notification.EXTRA_TEXT).startsWith("Alice Example wants to remind you:"));
        assertTrue(text(n, Notification.EXTRA_TEXT).endsWith(" Buy milk on "
                + Util.getFormattedDate(at, "dd MMM yyyy h:mm a") + ". Accept or reject it."));
        // The request must be ongoing, so it stays until it is answered.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Accept", n.actions[0].title.toString());
        assertEquals("Reject", n.actions[1].title.toString());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void answersRingingAndAnnouncementsAreTold() {
        // Signing in as 1001 makes the sender the addressee of the answers; setStatus returns the
        // JSON that is pushed.
        signIn("1001", "token-alice");
        push("202", alice, server.setStatus(reminder, bob, "ACCEPTED"));
        push("203", alice, server.setStatus(reminder, bob, "REJECTED"));
        push("204", alice, server.setStatus(reminder, bob, "COMPLETED"));
        push("101", alice, "New version out");

        String[][] expected = {
                {"Reminder accepted", "Bob Example accepted your reminder: Buy milk"},
                {"Reminder rejected", "Bob Example rejected your reminder: Buy milk"},
                {"Reminder rang", "Your reminder to Bob Example has rung: Buy milk"},
                {"Announcement", "New version out"}};
        // Four pushes must give four separate notifications, so none replaces another.
        assertEquals(4, posted().size());
        for (String[] e : expected) find(e[0], e[1]);
    }

    @Test
    public void pushForAnotherUserOrWhenSignedOutIsIgnored() {
        // Three cases: addressed to 1001 while 1002 is signed in, with no "me" extra at all, and
        // after the user data is cleared.
        push("201", alice, server.reminderJson(reminder));
        Application app = RuntimeEnvironment.getApplication();
        Intent noAddressee = new Intent(app, MyGcmListenerService.class).putExtra("type", "101").putExtra("message", "Hello");
        Robolectric.buildService(MyGcmListenerService.class, noAddressee).create().startCommand(0, 1);
        AppCache.clearUserData();
        push("201", bob, server.reminderJson(reminder));

        assertTrue(posted().isEmpty());
        assertTrue(alarms().isEmpty());
    }
}
