/*
 * Covers the notifications tab: the empty state, one row per kind of event with its wording,
 * paging on scroll, and a refresh whose reply is not JSON. A refresh is fired by reading the
 * SwipeRefreshLayout's private listener with ReflectionHelpers. The second test swaps the HTTP
 * driver for one that answers every request at once, and restores the default driver in finally so
 * that later requests reach the server again.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.android.framework.http.AppHttpClient;
import com.raltalin.android.framework.http.AppHttpDefaultDriver;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationFragmentTest extends AppTestCase {

    @Test
    public void theListShowsEachTypePagesAndRefreshes() {
        long alice = signIn("1001", "token-alice");
        long bob = server.userId("1002"), carol = server.userId("1003");
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tabs.updateSelectedFragment(Constants.TAB_NOTIFICATION);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = tabs.findViewById(R.id.noNotificationWrapper);
        // The empty wrapper shows once the first, empty load has finished.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        long hour = 3600_000L;
        Date later = new Date(System.currentTimeMillis() + 30 * hour);
        // 18 incoming notes, then an accepted, a rejected, a completed and one more incoming
        // reminder: 22 events in all, two more than a page.
        for (int i = 0; i < 18; i++) server.createReminder(bob, alice, later, "Note " + i);
        server.setStatus(server.createReminder(alice, bob, later, "Water plants"), bob, "ACCEPTED");
        server.setStatus(server.createReminder(alice, carol, later, "Pay rent"), carol, "REJECTED");
        server.setStatus(server.createReminder(alice, bob, new Date(System.currentTimeMillis() - hour), "Feed cat"), bob, "COMPLETED");
        server.createReminder(carol, alice, later, "Call back");

        ListView list = tabs.findViewById(R.id.notificationListView);
        SwipeRefreshLayout swipe = tabs.findViewById(R.id.notifySwipe);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh loads the first 20 of the 22, newest first.
        waitFor(() -> list.getCount() == 20);
        assertEquals(View.GONE, empty.getVisibility());
        // Locale.US keeps the expected date text independent of the device locale.
        String when = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.US).format(later);
        assertEquals("Carol Example sent you a reminder: Call back at " + when, text(list, 0, R.id.notifyDetails));
        assertEquals("Your reminder to Bob Example has rung: Feed cat", text(list, 1, R.id.notifyDetails));
        assertEquals("Carol Example rejected your reminder: Pay rent", text(list, 2, R.id.notifyDetails));
        assertEquals("Bob Example accepted your reminder: Water plants", text(list, 3, R.id.notifyDetails));
        // The event was created moments before, so its age reads zero minutes.
        assertEquals("0 min. ago", text(list, 0, R.id.notifyCreatedBy));

        // Reaching the last row loads the remaining two, ending with the oldest event, Note 0.
        list.setSelection(19);
        waitFor(() -> list.getCount() == 22);
        assertEquals("Bob Example sent you a reminder: Note 0 at " + when, text(list, 21, R.id.notifyDetails));
    }

    @Test
    public void aReplyThatIsNoJsonEndsTheRefresh() {
        signIn("1001", "token-alice");
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        tabs.updateSelectedFragment(Constants.TAB_NOTIFICATION);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = tabs.findViewById(R.id.noNotificationWrapper);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        SwipeRefreshLayout swipe = tabs.findViewById(R.id.notifySwipe);
        // A 200 whose body is not the server's JSON, as a proxy's page would be.
        AppHttpClient.get().setDriver((request, callback) -> callback.onSuccess(new AppHttpResponse(request, 200, "<html>")));
        try {
            // Refreshing is switched on first, so the assertion shows the failure path turned it
            // off, not that it was never on.
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AppHttpClient.get().setDriver(new AppHttpDefaultDriver());
        }
        assertFalse(swipe.isRefreshing());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
