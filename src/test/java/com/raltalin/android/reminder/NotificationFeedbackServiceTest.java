/*
 * Checks the service behind the Accept and Reject buttons of a reminder-request notification. The
 * setup posts the request through PushTest's push helper, and tap starts the service with the
 * saved intent of the chosen action. Either action must clear the notification and update the
 * server status; only accept schedules an alarm, which carries the reminder id.
 */
package com.raltalin.android.reminder;

import static com.raltalin.android.reminder.PushTest.alarms;
import static com.raltalin.android.reminder.PushTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.reminder.receiver.NotificationFeedbackService;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class NotificationFeedbackServiceTest extends AppTestCase {
    private long bob, reminder;

    /** Bob, without auto-accept, gets Alice's reminder as an Accept/Reject notification. */
    @Before
    public void requestOnScreen() {
        bob = signIn("1002", "token-bob");
        reminder = server.createReminder(server.userId("1001"), bob,
                new Date(System.currentTimeMillis() + PushTest.HOUR), "Buy milk");
        // Auto-accept is turned off after sign-in, so the push posts the buttons rather than
        // accepting at once.
        AppCache.updateAutoAcceptReminder(false);
        PushTest.push("201", bob, server.reminderJson(reminder));
    }

    /** Starts the service as the system does when the notification's action is tapped. */
    private void tap(int action) {
        // The setup posts a single notification, so index 0 is the request; action 0 is Accept and
        // action 1 is Reject, as PushTest asserts.
        Notification n = posted().get(0);
        Robolectric.buildService(NotificationFeedbackService.class,
                shadowOf(n.actions[action].actionIntent).getSavedIntent()).create().startCommand(0, 1);
    }

    @Test
    public void acceptSchedulesTheAlarmAndTellsTheServer() {
        tap(0);
        assertTrue(posted().isEmpty());
        waitFor(() -> "ACCEPTED".equals(server.status(reminder, bob)));
        assertEquals(1, alarms().size());
        // The alarm's pending intent must carry this reminder's id under REMINDER_ID.
        assertEquals(reminder, shadowOf(alarms().get(0).operation).getSavedIntent()
                .getLongExtra(ReminderAlarmReceiver.REMINDER_ID, 0));
    }

    @Test
    public void rejectTellsTheServer() {
        tap(1);
        assertTrue(posted().isEmpty());
        waitFor(() -> "REJECTED".equals(server.status(reminder, bob)));
        assertTrue(alarms().isEmpty());
    }
}
