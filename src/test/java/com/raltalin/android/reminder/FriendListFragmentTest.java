/*
 * Checks that the friend tab fills both a horizontal list of top friends and the full friend list
 * from the server, and that choosing from either caches the friend and switches to the
 * create-reminder tab. The two helpers bind each adapter position into a fresh view to read the
 * names, whatever has been laid out on screen.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FriendListFragmentTest extends AppTestCase {

    /**
     * View type 0 is passed for every position, so each top-friend row is bound into the same kind
     * of holder; the raw adapter calls need the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static List<String> topFriends(RecyclerView view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = view.getAdapter().createViewHolder(view, 0);
            view.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.namefriend)).getText().toString());
        }
        return names;
    }

    private static List<String> friends(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fb_friend_name)).getText().toString());
        return names;
    }

    @Test
    public void friendsLoadFromTheServerAndAPickOpensCreateReminder() {
        long alice = signIn("1001", "token-alice");
        long bob = server.userId("1002"), carol = server.userId("1003");
        long dave = server.userId("1004");
        // The expected top order Carol, Dave, Bob rests on this mix: two future reminders with
        // 1003, one with 1004, and only a past one with 1002.
        long later = System.currentTimeMillis() + 3600_000;
        server.createReminder(carol, alice, new Date(later), "Lunch");
        server.createReminder(alice, carol, new Date(later), "Movie");
        server.createReminder(bob, alice, new Date(later - 7200_000), "Past call");
        server.createReminder(alice, dave, new Date(later), "Book");

        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        activity.updateSelectedFragment(Constants.TAB_FRIEND_LIST);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentTabHost tabs = activity.findViewById(R.id.tabhost);
        RecyclerView top = activity.findViewById(R.id.topFriendRecyclerView);
        ListView list = activity.findViewById(R.id.friendListView);
        // Three rows mean the friend request has finished; the signed-in user is not among them.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Carol Example", "Dave Example", "Bob Example"), topFriends(top));
        List<String> friends = friends(list);
        // Compared as sets because the order of the full list is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Bob Example", "Carol Example", "Dave Example")), new HashSet<>(friends));

        // A top-friend tap is checked only for the cached server id and the tab switch.
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(carol, AppCache.getLong(AppCache.FRIENDS_ID_PREF));
        assertEquals(Constants.TAB_CREATE_REMINDER, tabs.getCurrentTabTag());

        // Back on the friend tab before the second pick.
        activity.updateSelectedFragment(Constants.TAB_FRIEND_LIST);
        shadowOf(Looper.getMainLooper()).idle();
        // The position comes from the name list read earlier, so the pick does not depend on the
        // list's order.
        int pick = friends.indexOf("Bob Example");
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, 0);
        assertEquals("Bob Example", AppCache.getString(AppCache.FRIENDS_NAME_PREF));
        assertEquals("1002", AppCache.getString(AppCache.FRIENDS_FBID_PREF));
        assertEquals(bob, AppCache.getLong(AppCache.FRIENDS_ID_PREF));
        assertEquals(Constants.TAB_CREATE_REMINDER, tabs.getCurrentTabTag());
    }
}
