/*
 * Drives the create-reminder tab end to end under Robolectric: picking a friend from the list,
 * writing the message in a separate editor activity, choosing the date and time through the picker
 * dialogs, then pressing done and checking what reaches the server and the home timeline. The
 * helpers share the controller and tabs fields, so a test must build both before it calls
 * pickFriend, writeMessage or pickDateTime. The main looper is advanced in fixed two-second steps
 * by idle, and background replies are awaited with waitFor. The other two tests check that leaving
 * the tab clears a pending tooltip, and that destroying the activity during a send still leaves
 * the reminder requested on the server.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class CreateReminderFragmentTest extends AppTestCase {
    /**
     * writeMessage pauses, stops, restarts and resumes the activity through this controller, so it
     * must be the controller that built tabs.
     */
    private ActivityController<TabHostActivity> controller;
    private TabHostActivity tabs;

    @Test
    public void aReminderGoesToThePickedFriendAtAFutureTimeOnly() {
        // 1002 is kept as the target; 1003 is only registered so that the list has a second
        // friend, which is picked and then reset away.
        signIn("1001", "token-alice");
        long bob = server.userId("1002");
        server.userId("1003");
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        tabs = controller.get();
        tabs.updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
        idle();
        View done = tabs.findViewById(R.id.doneButton);

        pickFriend("Carol Example");
        writeMessage("Call mum");
        // Reset must clear both cached values, so concatenating them must give the empty string.
        shadowOf(tabs).clickMenuItem(R.id.action_reset);
        idle();
        assertEquals("", AppCache.getString(AppCache.FRIENDS_NAME_PREF) + AppCache.getString(AppCache.MESSAGE_PREF));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.user_image).getVisibility());

        pickFriend("Bob Example");
        // One day back at 15:05 is in the past, which the send must refuse.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -1);
        pickDateTime(at, 15, 5);
        // Done stays hidden while there is no message, even with a friend and a time chosen.
        assertEquals(View.GONE, done.getVisibility());
        // The surrounding spaces test trimming: the JSON checked below expects the message without
        // them.
        writeMessage(" Buy milk ");
        assertEquals(View.VISIBLE, done.getVisibility());

        // With a past time the click shows the datetime warning dialog and sends nothing.
        done.performClick();
        assertEquals(tabs.getString(R.string.create_reminder_alert_dialog_datetime), dialogText(cn.pedant.SweetAlert.R.id.content_text));

        // Adding two days moves from yesterday to tomorrow, so the same 15:05 is now in the
        // future.
        at.add(Calendar.DAY_OF_MONTH, 2);
        pickDateTime(at, 15, 5);
        done.performClick();
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.title_text).equals(tabs.getString(R.string.general_success)));
        assertEquals("Your reminder was sent to Bob Example successfully.", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        // Id 1 is expected to be the only reminder created in this test.
        assertEquals("REQUESTED", server.status(1, bob));
        // Seconds are zeroed because the picker sets only hour and minute; Locale.US keeps the
        // expected text independent of the device locale.
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        String remindAt = new SimpleDateFormat(Constants.serverDateFormat, Locale.US).format(at.getTime());
        assertTrue(server.reminderJson(1), server.reminderJson(1).contains("\"message\":\"Buy milk\",\"remindAt\":\"" + remindAt + "\""));

        // Confirming the success dialog must switch to the home tab and clear the cached message.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(Constants.TAB_HOME_PAGE, ((android.widget.TabHost) tabs.findViewById(R.id.tabhost)).getCurrentTabTag());
        assertEquals("", AppCache.getString(AppCache.MESSAGE_PREF));
        ListView timeline = tabs.findViewById(R.id.timeline_listView);
        // The timeline fills in the background, so its single row is polled for before it is read.
        waitFor(() -> timeline.getCount() == 1);
        assertEquals("Buy milk", ((TextView) timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.message_right)).getText().toString());
    }

    @Test
    public void tooltipsDueAfterTheTabIsLeftAreNotShown() {
        signIn("1001", "token-alice");
        tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tabs.updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
        // This idle runs only tasks due now, so a tooltip scheduled for later is still pending
        // when the tab changes; the two-second idle afterwards lets it come due.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.updateSelectedFragment(Constants.TAB_HOME_PAGE);
        idle();
        // The static field must still be null, meaning no tooltip was created once the tab was
        // left.
        assertNull(CreateReminderFragment.userTooltip);
    }

    @Test
    public void aReplyArrivingAfterTheScreenIsGoneIsDropped() {
        signIn("1001", "token-alice");
        long bob = server.userId("1002");
        // Friend, message and date go straight into the cache, the date in the display format, so
        // the tab opens ready to send without the pickers.
        AppCache.saveFriendInfo("Bob Example", "1002", bob);
        AppCache.putString(AppCache.MESSAGE_PREF, "Buy milk");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        AppCache.putString(AppCache.DATETIME_PREF, new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(at.getTime()));
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        controller.get().updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
        idle();

        // The send runs on AsyncTask's shared pool; the completed count taken before the click
        // must rise, with no task still active, before the reply is known to have arrived after
        // destroy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = pool.getCompletedTaskCount();
        controller.get().findViewById(R.id.doneButton).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getCompletedTaskCount() > before);
        // This delivers the reply to the destroyed screen; the test passes if nothing throws and
        // the server still holds the reminder.
        idle();
        assertEquals("REQUESTED", server.status(1, bob));
    }

    /**
     * Rows are inflated fresh from the adapter rather than read from the screen, so rows not yet
     * laid out are found too; if no name matches, nothing is clicked.
     */
    private void pickFriend(String name) {
        tabs.findViewById(R.id.user_image).performClick();
        idle();
        ListView friends = tabs.findViewById(R.id.friendListView);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (name.equals(((TextView) row.findViewById(R.id.fb_friend_name)).getText().toString()))
                friends.performItemClick(row, i, i);
        }
        idle();
    }

    /**
     * Only year, month and day are read from day; hour and minute are set on the radial layout.
     */
    private void pickDateTime(Calendar day, int hour, int minute) {
        tabs.findViewById(R.id.datetime_image).performClick();
        idle();
        // The date and time dialogs are both found by the create-reminder tag, so the date dialog
        // must be closed with OK before the time dialog can be found under that tag.
        DatePickerDialog date = (DatePickerDialog) tabs.getFragmentManager().findFragmentByTag(Constants.TAB_CREATE_REMINDER);
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) tabs.getFragmentManager().findFragmentByTag(Constants.TAB_CREATE_REMINDER);
        ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /** The editor is opened from the tab, edited and closed, and its result handed back as Android does. */
    private void writeMessage(String text) {
        tabs.findViewById(R.id.edit_msg_image).performClick();
        // The tabs are paused and stopped, as when another activity covers them.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        controller.pause().stop();
        Activity editor = Robolectric.buildActivity(EditMessageActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.messageEditText)).setText(text);
        editor.findViewById(R.id.messageDoneButton).performClick();
        // Pressing done must finish the editor; its result code and intent are then handed to the
        // tabs before they restart and resume.
        assertTrue(editor.isFinishing());
        shadowOf(tabs).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.restart().resume();
        idle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper clock two seconds ahead, running every task that falls due in that
     * window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
