/*
 * Exercises the home tab: a paged list of rooms, one per friend with reminders, and the timeline
 * of the selected room, with status labels, a today marker and paging both later and earlier.
 * serverWithElevenFriends swaps the shared server for one seeded from a temporary accounts file,
 * so that room paging can be reached, and points the app's URLs at it. The row helpers read
 * whichever side of a timeline row was inflated. The other tests cover the empty-state dialog that
 * leads to create-reminder, and a room-list reply that arrives after signed-out tabs have been
 * destroyed.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StandInServer;

public class HomeFragmentTest extends AppTestCase {

    private static final long HOUR = 3600_000;

    /** A stand-in that knows Alice and 11 friends (2001..2011): 11 rooms, more than one page of 10. */
    private void serverWithElevenFriends() throws Exception {
        // Each line is id, display name and token, with the id first.
        StringBuilder csv = new StringBuilder("1001,Alice Example,token-alice\n");
        for (int i = 1; i <= 11; i++) csv.append(2000 + i).append(",Friend ").append(i).append(",t\n");
        Path file = Files.createTempFile("accounts", ".csv");
        Files.write(file, csv.toString().getBytes());
        file.toFile().deleteOnExit();
        // The old server is stopped before the new one starts, and both the API and image base
        // URLs are repointed, or requests would still go to the stopped one.
        server.stop();
        server = StandInServer.start(0, file.toString());
        Constants.SERVER_URL = server.url();
        Constants.IMAGE_URL_FRONT = server.url();
    }

    @SuppressWarnings("unchecked")
    private static String roomName(RecyclerView rooms, int i) {
        // Binds position i into a new holder to read that room's name.
        RecyclerView.ViewHolder row = rooms.getAdapter().createViewHolder(rooms, 0);
        rooms.getAdapter().bindViewHolder(row, i);
        return ((TextView) row.itemView.findViewById(R.id.name)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns text such as "Gym:Accepted" or "Buy milk:Completed (today)"; if the row has no
     * right-side message view, the left-side ids are read instead.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        TextView msg = v.findViewById(R.id.message_right), status = v.findViewById(R.id.timelineStatusRight);
        View today = v.findViewById(R.id.display_text_today_right);
        if (msg == null) {
            msg = v.findViewById(R.id.message_left);
            status = v.findViewById(R.id.timelineStatusLeft);
            today = v.findViewById(R.id.display_text_today_left);
        }
        return msg.getText() + ":" + status.getText() + (today.getVisibility() == View.VISIBLE ? " (today)" : "");
    }

    private static List<String> timeline(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(row(list, i));
        return out;
    }

    @Test
    public void timelineShowsRoomsRemindersAndPages() throws Exception {
        serverWithElevenFriends();
        long alice = signIn("1001", "token-alice");
        AppCache.updateAutoAcceptReminder(false); // the APPSTART receiver then leaves statuses as they are
        // Index 0 is left unused so that f[i] is friend 200i.
        long[] f = new long[12];
        for (int i = 1; i <= 11; i++) f[i] = server.userId(String.valueOf(2000 + i));
        long now = System.currentTimeMillis();
        // Thirty reminders from friend 2, one hour apart, run from 15 hours back (Note 0) to 14
        // hours ahead (Note 29), enough to page both ways.
        for (int i = 0; i < 30; i++) server.createReminder(f[2], alice, new Date(now + (i - 15) * HOUR), "Note " + i);
        // Friend 1 gets four reminders at minus two, minus one, plus one and plus two hours, each
        // status set by the user who would answer; the last is left pending.
        long r1 = server.createReminder(alice, f[1], new Date(now - 2 * HOUR), "Call mum");
        long r2 = server.createReminder(f[1], alice, new Date(now - HOUR), "Buy milk");
        long r3 = server.createReminder(alice, f[1], new Date(now + HOUR), "Gym");
        server.createReminder(f[1], alice, new Date(now + 2 * HOUR), "Dentist");
        server.setStatus(r1, f[1], "REJECTED");
        server.setStatus(r2, alice, "COMPLETED");
        server.setStatus(r3, f[1], "ACCEPTED");

        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        RecyclerView rooms = activity.findViewById(R.id.recyclerview);
        ListView list = activity.findViewById(R.id.timeline_listView);
        // The first page holds 10 of the 11 rooms.
        waitFor(() -> rooms.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // the room list opens
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Friend 1", roomName(rooms, 0));
        assertEquals(Arrays.asList("Call mum:Rejected", "Buy milk:Completed (today)", "Gym:Accepted", "Dentist:Pending"),
                timeline(list));

        // Friend 2's room loads 20 of its 30 notes at first, Note 6 to Note 25.
        rooms.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("Note 6:Pending", row(list, 0));
        // Reaching the last row loads the four later notes, 26 to 29.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 24);
        assertEquals("Note 29:Pending", row(list, 23));
        // Scrolling above the top loads the six earlier notes, giving all 30 with Note 0 first.
        list.setSelectionFromTop(0, -10);
        waitFor(() -> list.getAdapter().getCount() == 30);
        assertEquals("Note 0:Pending", row(list, 0));

        rooms.scrollToPosition(9); // the end of the first page asks for the next
        waitFor(() -> rooms.getAdapter().getItemCount() == 11);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 11; i++) names.add(roomName(rooms, i));
        // Eleven distinct names show that no room repeats across the two pages.
        assertEquals(11, names.size());

        // Reset must bring back only the first page of rooms and friend 1's timeline.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(10, rooms.getAdapter().getItemCount());
        assertEquals("Call mum:Rejected", row(list, 0));
    }

    @Test
    public void withNoRoomsTheDialogLeadsToCreate() {
        signIn("1001", "token-alice");
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // The dialog is shown after a background load, so both its presence and its title are
        // polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "No reminders yet".equals(text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text)));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.TAB_CREATE_REMINDER, ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void roomListReplyAfterTheSignedOutTabsAreGoneIsDropped() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = pool.getCompletedTaskCount();
        ActivityController<TabHostActivity> controller;
        synchronized (server) { // the server answers (401) only once the tabs are destroyed
            controller = Robolectric.buildActivity(TabHostActivity.class).setup();
            controller.pause().stop().destroy();
        }
        // Without a sign-in, the tabs must start the intro screen as a new task and finish
        // themselves.
        Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(controller.get().isFinishing());
        // After the pool is idle, the looper delivers the late reply to the destroyed tabs; the
        // test passes if that throws nothing.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getCompletedTaskCount() > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
