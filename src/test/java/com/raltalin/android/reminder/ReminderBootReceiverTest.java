/*
 * Checks how received reminders are scheduled when the device boots or the app sends its APPSTART
 * action. Setup creates two reminders on the server: one the user sent to another user, due first,
 * and one received from that user, due later. After a broadcast the tests expect a single alarm,
 * and only for the received reminder. With auto-accept off, the user gets an accept/reject
 * notification and no alarm. With the server stopped, the cached active-reminder JSON is used
 * instead.
 */
package com.raltalin.android.reminder;

import static com.raltalin.android.reminder.PushTest.alarms;
import static com.raltalin.android.reminder.PushTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

public class ReminderBootReceiverTest extends AppTestCase {
    /**
     * Literal action string the app broadcasts at start, sent here directly.
     */
    private static final String APPSTART = "com.raltalin.android.reminder.receiver.action.APPSTART";
    private long alice, bob, mine, later;

    /** Bob has one reminder of his own for Alice and, last in time, one from Alice. */
    @Before
    public void activeReminders() {
        bob = signIn("1002", "token-bob");
        alice = server.userId("1001");
        mine = server.createReminder(bob, alice, new Date(System.currentTimeMillis() + PushTest.HOUR), "Call mum");
        later = server.createReminder(alice, bob, new Date(System.currentTimeMillis() + 2 * PushTest.HOUR), "Buy milk");
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
    }

    /**
     * Requires exactly one scheduled alarm and returns the reminder id in its REMINDER_ID extra,
     * or 0 if the extra is absent.
     */
    private long alarmedReminder() {
        assertEquals(1, alarms().size());
        return shadowOf(alarms().get(0).operation).getSavedIntent().getLongExtra(ReminderAlarmReceiver.REMINDER_ID, 0);
    }

    @Test
    public void bootSchedulesReceivedActiveReminders() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // ACCEPTED shows the received reminder was answered for the user; it gets the only alarm
        // and no notification is posted.
        waitFor(() -> "ACCEPTED".equals(server.status(later, bob)));
        assertEquals(later, alarmedReminder());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void appStartWithoutAutoAcceptOffersAcceptAndReject() {
        // With auto-accept off, the reminder stays REQUESTED and a notification with two actions
        // is posted instead of an alarm.
        AppCache.updateAutoAcceptReminder(false);
        broadcast(APPSTART);
        waitFor(() -> !posted().isEmpty());
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Reminder request", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.actions.length);
        assertTrue(alarms().isEmpty());
        assertEquals("REQUESTED", server.status(later, bob));
    }

    /** The cache (as the app writes it) holds a past reminder, Bob's own and, last, one to come. */
    @Test
    public void serverDownUsesTheCachedReminders() {
        // The cached list holds a reminder due an hour ago, the user's own and the future received
        // one. Only the last may be alarmed, so the past and own entries must be skipped.
        long past = server.createReminder(alice, bob, new Date(System.currentTimeMillis() - PushTest.HOUR), "Too late");
        AppCache.saveActiveReminderJSON("{\"result\":[" + server.reminderJson(past) + ","
                + server.reminderJson(mine) + "," + server.reminderJson(later) + "]}");
        // The server is stopped before the broadcast, so the fetch fails and only the cache can
        // supply reminders.
        server.stop();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        waitFor(() -> !alarms().isEmpty());
        assertEquals(later, alarmedReminder());
    }
}
