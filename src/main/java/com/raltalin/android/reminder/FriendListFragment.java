/*
 * Builds two lists from the server's rooms. The first call passes activeCount, 1 and 10 and fills
 * a horizontal row of rooms. The second call passes latestCreatedAt, 1 and 1000 and fills a list
 * holding the other user of each room. The second request is sent only after the first one
 * succeeds. Each list is cleared and refilled in place, because its adapter holds that same
 * ArrayList. Choosing from either list stores the friend's name, fbId and id in AppCache and
 * switches the TabHostActivity to the create-reminder tab.
 */
package com.raltalin.android.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.adapter.AdapterCallback;
import com.raltalin.android.reminder.adapter.FacebookFriendListAdapter;
import com.raltalin.android.reminder.adapter.FriendListAdapter;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.RoomDTO;
import com.raltalin.android.reminder.model.UserInfoDTO;

import java.util.ArrayList;

/**
 * Picks the friend a reminder goes to: a row of the most active rooms and the list of every
 * friend, both from the server's rooms.
 */
public class FriendListFragment extends Fragment implements AdapterCallback {

    /**
     * Inflated once, then returned again while this fragment instance lives.
     */
    private View rootView = null;
    /**
     * Belongs to the activity's toolbar, not this fragment's view, so onResume rewrites it each
     * time.
     */
    private TextView toolbarTitleText;
    private FriendListAdapter topFriendAdapter;
    private FacebookFriendListAdapter friendAdapter;
    /**
     * Shared with the adapters, so it must be refilled and never replaced with a new object; it
     * holds RoomDTO entries.
     */
    private ArrayList<DTO> topFriendList = new ArrayList<>();
    /**
     * Holds only the UserInfoDTO entries that retrieveFriendList adds.
     */
    private ArrayList<DTO> friendList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        Util.analyticLogScreen(getActivity(), Constants.ANALYTICS_SCREEN_FRIENDLIST);
        // Relies on onCreateView having set toolbarTitleText, which the fragment lifecycle runs
        // before onResume.
        toolbarTitleText.setText(getString(R.string.friendlist_toolbar_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across tab switches; an empty list (e.g. after a failed load) is
        // fetched again.
        if (rootView != null) {
            // Only the full list is checked. It can also be empty when no room has another user. A
            // reload refreshes both lists, because the chain starts at the top rooms.
            if (friendList.size() == 0) {
                retrieveTopFriends();
            }
            return rootView;
        }

        // The host must be a TabHostActivity, or this cast throws.
        Toolbar toolbar = (Toolbar) ((TabHostActivity) getActivity()).findViewById(R.id.toolbar);
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbarTitleText);

        rootView = inflater.inflate(R.layout.fragment_friendlist, container, false);

        RecyclerView topFriendView = (RecyclerView) rootView.findViewById(R.id.topFriendRecyclerView);
        topFriendView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Passing this as the AdapterCallback routes taps on the row back to
        // selectedItemAtPosition.
        topFriendAdapter = new FriendListAdapter(getActivity(), topFriendList, this);
        topFriendView.setAdapter(topFriendAdapter);

        ListView friendListView = (ListView) rootView.findViewById(R.id.friendListView);
        friendAdapter = new FacebookFriendListAdapter(getActivity(), friendList);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes friendList directly, since the ListView shows that list
                // with no header rows.
                pickFriend((UserInfoDTO) friendList.get(position));
            }
        });

        retrieveTopFriends();
        return rootView;
    }

    @Override
    public void selectedItemAtPosition(int position) {
        // Top entries are rooms. A tap on a room holding only the own user does nothing.
        UserInfoDTO friend = getFriend((RoomDTO) topFriendList.get(position));
        if (friend != null) {
            pickFriend(friend);
        }
    }

    private void pickFriend(UserInfoDTO friend) {
        Util.log("Selected friend : " + friend.id + " | " + friend.name);
        // Saved before the tab switch, so the value is already in AppCache when the
        // create-reminder tab opens.
        AppCache.saveFriendInfo(friend.name, friend.fbId, friend.id);
        ((TabHostActivity) getActivity()).updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
    }

    /**
     * The other user of a room, or null when the room holds only the own user.
     */
    private UserInfoDTO getFriend(RoomDTO room) {
        // Returns the first user whose id differs from the own id. Example: users with ids 5 and
        // 7, where the own id is 5, gives user 7; a room with only user 5 gives null.
        for (UserInfoDTO user : room.users) {
            if (user.id != AppCache.getOwnID()) {
                return user;
            }
        }
        return null;
    }

    /**
     * Loads the most active rooms, then the whole friend list; a failure stops the chain with
     * one dialog.
     */
    private void retrieveTopFriends() {
        AppApi.retrieveTopFriendList("activeCount", 1, 10, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log("retrieveTopFriendList response = " + response.getMessage());
                DTOParser dto = DTOParser.parse(response.getMessage());
                if (dto.isSuccess) {
                    topFriendList.clear();
                    // Unchecked cast of the parsed result list.
                    topFriendList.addAll((ArrayList<RoomDTO>) dto.result(RoomDTO.class));
                    // Redraws the row only after the list is fully refilled.
                    topFriendAdapter.notifyDataSetChanged();
                    // Chained here, so the full list loads only after the top rooms succeed. On a
                    // failure the full list keeps its old contents.
                    retrieveFriendList();
                } else {
                    showFailure(dto.message);
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                // The error text is parsed from the reply body, the same way as a success reply
                // with isSuccess false.
                showFailure(DTOParser.parse(response.getMessage()).message);
            }
        });
    }

    private void retrieveFriendList() {
        AppApi.retrieveTopFriendList("latestCreatedAt", 1, 1000, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log("retrieveFriendList response = " + response.getMessage());
                DTOParser dto = DTOParser.parse(response.getMessage());
                if (dto.isSuccess) {
                    friendList.clear();
                    // Rooms with no other user are skipped, so friendList can hold fewer entries
                    // than the result.
                    for (RoomDTO room : (ArrayList<RoomDTO>) dto.result(RoomDTO.class)) {
                        UserInfoDTO friend = getFriend(room);
                        if (friend != null) {
                            friendList.add(friend);
                        }
                    }
                    // One notify after the loop, not one per added friend.
                    friendAdapter.notifyDataSetChanged();
                } else {
                    showFailure(dto.message);
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                showFailure(DTOParser.parse(response.getMessage()).message);
            }
        });
    }

    private void showFailure(String message) {
        // Both steps of the chain report errors through this one dialog, shown with the ic_failed
        // image.
        Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info),
                message, getResources().getDrawable(R.drawable.ic_failed));
    }
}
