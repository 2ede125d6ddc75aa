/*
 * Shows a horizontal strip of rooms above a vertical timeline of reminders for the selected room,
 * both paged from the server. retrieveReminder loads room pages. On a full reload it selects the
 * first room and loads that room's timeline, either at once if the strip is expanded or when the
 * strip's expand animation ends. retrieveTimelineReminder fills the timeline in three modes: a
 * full replace, prepending rows when the list is scrolled to the top, and appending rows at the
 * bottom. The two scroll listeners and the HTTP callbacks share loading and no-more-data flags
 * that limit scroll-triggered requests. A global call ID makes replies to superseded timeline
 * requests be ignored. startCreateEmpty shows a blinking placeholder while loading, and
 * clearEmptyView stops it.
 */
package com.raltalin.android.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.adapter.AdapterCallback;
import com.raltalin.android.reminder.adapter.ReminderDetailsAdapter;
import com.raltalin.android.reminder.adapter.ReminderListAdapter;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;
import com.raltalin.android.reminder.model.RoomDTO;

import java.util.ArrayList;
import java.util.Date;

public class HomeFragment extends Fragment implements AdapterCallback {

    /**
     * Placeholder the timeline ListView shows while its adapter is empty; it is attached in
     * startCreateEmpty.
     */
    private View emptyView;
    private View emptyViewList;
    private View verticalLineLeft;
    private View verticalLineRight;
    private RelativeLayout recyleViewLayout;
    private RecyclerView recyclerView;
    private ReminderListAdapter reminderListAdapter;
    private ReminderDetailsAdapter reminderDetailsAdapter;
    private ListView timelineListView;

    /**
     * Rooms per page, also used as a threshold: the strip's scroll listener asks for more rooms
     * only once at least this many are loaded.
     */
    private int roomPageSize = 10;
    /**
     * 1-based page for the next room request; reset to 1 on a full reload and advanced only after
     * a non-empty page.
     */
    private int roomPageNo = 1;
    private ArrayList<DTO> roomList = new ArrayList<>();
    /**
     * Set by the strip's scroll listener before it requests the next page, and cleared by both
     * room callbacks so a later scroll can request again.
     */
    private boolean roomLoadingMore = false;
    /**
     * Set once a page comes back empty or short, e.g. 7 rooms with a page size of 10; scroll
     * loading then stops until a full reload resets it.
     */
    private boolean roomNoMoreData = false;
    /**
     * Room whose timeline is shown; while it is still 0 the timeline scroll listener requests
     * nothing.
     */
    private long roomID;
    private TextView toolbarTitleText;

    /**
     * Inflated once and kept; onCreateView returns this same view later, so the lists, adapters
     * and flags survive the view being asked for again.
     */
    private View rootView = null;

    private ArrayList<DTO> timelineList = new ArrayList<>();
    private long timelineTopID;     // top ID = ID cũ , bottom ID = ID mới
    /**
     * ID of the last timeline row, passed as the last ID when appending.
     */
    private long timelineLastID;
    /**
     * Sent as -1 for whichever bound a request does not use, and for both bounds on a full reload.
     */
    private long defaultID = -1;
    /**
     * Reminders per timeline request; a shorter reply ends loading in that direction.
     */
    private int timelinePageSize = 20;
    /**
     * One flag for both directions, so a top load and a bottom load never run at the same time.
     */
    private boolean timelineLoadingMore = false;
    private boolean bottomtimelineNoMoreData = false;
    private boolean topTimelineNoMoreData = false;
    /**
     * Set when a full reload finds no reminder later than now; like bottomtimelineNoMoreData it
     * blocks appending until the next full reload.
     */
    private boolean noFutureReminder = false;

    /**
     * Updated at the start of animateRoomList, not when the animation ends.
     */
    private boolean isRoomListVisible = true;
    /**
     * Set on the last frame of the expand animation; a returning cached view re-runs the expand if
     * it never got there.
     */
    private boolean isFinishAnimation = false;
    private boolean isRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        Util.analyticLogScreen(getActivity(), Constants.ANALYTICS_SCREEN_TIMELINE);
        toolbarTitleText.setText(getString(R.string.timeline_toolbar_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        isRefresh = false;
        if (rootView != null) {
            // No rooms loaded yet: collapse the strip instantly and reload everything from page 1.
            if (roomList.size() == 0 || roomList == null) {
                startCreateEmpty();
                animateRoomList(false, 0);
                retrieveReminder(true);
            } else if (CreateReminderFragment.isCreated) {
                CreateReminderFragment.isCreated = false;
                isRefresh = true;
                startCreateEmpty();
                timelineList.clear();
                retrieveReminder(true);
            } else if (!isFinishAnimation) {
                animateRoomList(true, 0);
            }
            return rootView;
        }

        // The cast requires the host activity to be a TabHostActivity.
        Toolbar toolbar = (Toolbar) ((TabHostActivity) getActivity()).findViewById(R.id.toolbar);
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbarTitleText);

        rootView = inflater.inflate(R.layout.fragment_home, container, false); // create view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        timelineListView = (ListView) rootView.findViewById(R.id.timeline_listView);
        emptyView = rootView.findViewById(R.id.emptyList);       // empty view khi timeline chua duoc load ve
        emptyViewList = rootView.findViewById(R.id.empty_List);  // empty khi khong co room nao
        verticalLineLeft = rootView.findViewById(R.id.verticalLineLeft);
        verticalLineRight = rootView.findViewById(R.id.verticleLineRight);
        recyleViewLayout = (RelativeLayout) rootView.findViewById(R.id.recyclerview_layout);

        // The strip starts hidden. It is collapsed below and expanded once the first page of rooms
        // arrives.
        recyleViewLayout.setVisibility(View.GONE);  // ban dau hidden
        recyclerView.setVisibility(View.INVISIBLE); // ban dau hidden

        isFinishAnimation = false;
        // The adapters are given the same list objects these fields hold. The lists are changed in
        // place and followed by notifyDataSetChanged, so the fields must never be reassigned.
        reminderListAdapter = new ReminderListAdapter(getActivity(), roomList, this);
        reminderDetailsAdapter = new ReminderDetailsAdapter(getActivity(), timelineList);
        recyclerView.setAdapter(reminderListAdapter);
        timelineListView.setAdapter(reminderDetailsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // The outer test needs the end to be in view, at least one full page loaded and
                // more pages possible; the inner test needs the exact end and no request in
                // flight. E.g. 10 rooms, first visible 6 and 4 visible: 6 + 4 == 10, so page 2 is
                // requested.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                        && (roomList.size() >= roomPageSize)
                        && !roomNoMoreData) {
                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && !roomLoadingMore) {
                        roomLoadingMore = true;
                        retrieveReminder(false);
                    }
                }
            }
        });

        timelineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first on-screen row; negative once it is partly scrolled off.
                View v = timelineListView.getChildAt(0);
                int offset = (v == null) ? 0 : v.getTop();
                // Older rows load only while the first row is partly scrolled off the top. A list
                // resting exactly at offset 0, as right after layout, does not trigger a load; the
                // check for newer rows below still runs.
                if (firstVisibleItem == 0 && !timelineLoadingMore && !topTimelineNoMoreData && offset != 0) {
                    // A top load sets timelineLoadingMore first, so the bottom check in the same
                    // call is then skipped.
                    if (roomID != 0) {
                        timelineLoadingMore = true;
                        retrieveTimelineReminder(roomID, true, false,false, timelineTopID, defaultID);
                    }
                }
                // E.g. first visible 12 with 8 rows visible out of 20: 12 + 8 == 20, so rows after
                // timelineLastID are appended.
                int lastVisibleItemInScreen = firstVisibleItem + visibleItemCount;
                if (lastVisibleItemInScreen == totalItemCount) {
                    if (!timelineLoadingMore ) {
                        if (!bottomtimelineNoMoreData && !noFutureReminder) {
                            if (roomID != 0) {
                                timelineLoadingMore = true;
                                retrieveTimelineReminder(roomID, false, true,false,  defaultID, timelineLastID);
                            }
                        }
                    }
                }
            }
        });

        // First creation: start the placeholder, hide the strip with no animation, then load room
        // page 1.
        startCreateEmpty();
        animateRoomList(false, 0);
        retrieveReminder(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_create_reminder, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reset reloads rooms from page 1 and empties the timeline, so the placeholder shows
            // until the new data arrives.
            case R.id.action_reset:
                isRefresh = true;
                startCreateEmpty();
                timelineList.clear();
                Util.log("Code Running Create Reminder 6666");
                retrieveReminder(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * With clearAll the paging state is reset and the first room is marked selected; without it
     * the next page is appended.
     */
    public void retrieveReminder(final boolean clearAll) {
        Util.log("Tung : Retrieve Reminder");
        if (clearAll) {
            roomPageNo = 1;
            roomNoMoreData = false;
            reminderListAdapter.selected_position = 0;
        }

        AppApi.retrieveRoomList(roomPageNo, roomPageSize, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log("retrieveReminderList response = " + response.getMessage());
                // The screen is gone (e.g. closed before the reply): nothing is left to update.
                if (getActivity() == null) return;

                DTOParser dto = DTOParser.parse(response.getMessage());
                if (dto.isSuccess) {
                    // Rooms are cleared only once a successful reply arrives, so a failed reload
                    // leaves the old rooms in place.
                    if (clearAll) {
                        roomList.clear();
                    }

                    ArrayList<RoomDTO> serverRoomList = dto.result(RoomDTO.class);
                    if (serverRoomList.size() > 0) {

                        if (clearAll) {
                            // The first room of a fresh list becomes the shown room, matching
                            // selected_position 0 set above.
                            roomID = serverRoomList.get(0).ID;
                        }

                        for (RoomDTO roomDTO : serverRoomList) {
                            roomList.add(roomDTO);
                        }
                        roomPageNo += 1;
                        reminderListAdapter.notifyDataSetChanged();

                        // While the strip is collapsed the timeline is not loaded here; expanding
                        // it below ends in onAnimationEnd, which loads it.
                        if ((clearAll) && (isRoomListVisible)) {
                            retrieveTimelineReminder(roomID,false, false,true, defaultID, defaultID);
                        }

                    } else {
                        roomNoMoreData = true;
                    }
                    // A short page means the last page, e.g. 7 rooms with a page size of 10.
                    if (serverRoomList.size() < roomPageSize) {
                        roomNoMoreData = true;
                    }

                    if (clearAll) {
                        recyclerView.scrollToPosition(0);
                    }

                } else {
                    Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info),
                            dto.message, getResources().getDrawable(R.drawable.ic_failed));
                    clearEmptyView();
                }

                // Released whether or not the reply reported success, so scrolling can try again.
                roomLoadingMore = false;

                // With rooms present, a collapsed strip opens over 800 ms. With none, including
                // after a failed first reload, the dialog below sends the user to the create tab.
                if (roomList.size() > 0) {
                    if (!isRoomListVisible) {
                        animateRoomList(true, 800);
                    }

                }else{
                    MySweetAlertDialog sweetAlertDialog = new MySweetAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
                    sweetAlertDialog.setConfirmText(getString(R.string.general_ok));
                    sweetAlertDialog.setTitleText(getString(R.string.timeline_dialog_title));
                    sweetAlertDialog.setContentText(getString(R.string.timeline_dialog_content));
                    sweetAlertDialog.setCustomImage(R.drawable.ic_information);
                    // The dialog cannot be dismissed without pressing confirm, and confirm always
                    // switches tabs.
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.setConfirmClickListener(new MySweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(MySweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            clearEmptyView();
                            ((TabHostActivity) getActivity()).updateSelectedFragment(Constants.TAB_CREATE_REMINDER);
                        }
                    });
                    sweetAlertDialog.show();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                if (getActivity() == null) return;

                // A network failure leaves the page number and roomNoMoreData unchanged, so the
                // same page is requested again on the next scroll.
                roomLoadingMore = false;
                DTOParser dto = DTOParser.parse(response.getMessage());
                Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info),
                        dto.message, getResources().getDrawable(R.drawable.ic_failed));
                clearEmptyView();
            }
        });
    }

    @Override
    public void selectedItemAtPosition(int position) {
        RoomDTO selectedRoomDTO = (RoomDTO) roomList.get(position);
        Util.log("Selected Room ID : " + selectedRoomDTO.ID);
        roomID = selectedRoomDTO.ID;
        retrieveTimelineReminder(roomID,false,false, true, defaultID, defaultID);
    }

    /**
     * isReachTop prepends, isReachBottom appends, and isClearAll replaces the list. firstID and
     * lastID are the bounds sent to the server, with defaultID used for an unused one.
     */
    private void retrieveTimelineReminder(final long roomID,
                                          final boolean isReachTop, final boolean isReachBottom,
                                          final boolean isClearAll,
                                          long firstID, long lastID) {

        // A full reload empties the list at once and resets both directions.
        if (isClearAll) {
            timelineList.clear();
            startCreateEmpty();
            defaultID    = -1;
            topTimelineNoMoreData = false;
            bottomtimelineNoMoreData = false;
            noFutureReminder = false;
        }
        // A new random ID is stored globally and captured by this callback. Starting another
        // timeline request replaces it, so any earlier reply is dropped.
        AppCache.currentHttpCallID = Util.getRandomID();
        Util.log("Room ID : " + roomID + " Last ID : " + timelineLastID + " Top ID :  " + timelineTopID + " Default ID : " + defaultID);
        AppApi.retrieveTimelineReminder(roomID, firstID, lastID, timelinePageSize,
                new AppHttpCallback(AppCache.currentHttpCallID) {
                    @Override
                    public void onSuccess(AppHttpResponse response) {

                        Util.log("Respone Timeline Message : " + response.getMessage());
                        if (getActivity() == null) return;

                        // Only the reply to the most recent timeline request gets past this check;
                        // older ones change nothing.
                        if (AppCache.currentHttpCallID == currentHttpCallID) {

                            DTOParser dtoParser = DTOParser.parse(response.getMessage());
                            timelineLoadingMore = false;

                            if (dtoParser.isSuccess) {

                                if (isClearAll) {
                                    timelineList.clear();
                                }

                                ArrayList<ReminderDTO> serverReminderList = dtoParser.result(ReminderDTO.class);

                                if ((serverReminderList.size() > 0) && (serverReminderList != null)) {

                                    // Older rows go in front, and the new first row becomes the
                                    // top bound. A page shorter than 20 ends top loading.
                                    if (isReachTop) {
                                        if (serverReminderList.size() < timelinePageSize) {
                                            topTimelineNoMoreData = true;
                                        }
                                        timelineTopID  = serverReminderList.get(0).id;
                                        timelineList.addAll(0, serverReminderList);

                                    }else if (isReachBottom) {
                                        if (serverReminderList.size() < timelinePageSize) {
                                            bottomtimelineNoMoreData = true;
                                        }
                                        // Newer rows go at the end, and their last row becomes the
                                        // bottom bound.
                                        timelineLastID =  serverReminderList.get(serverReminderList.size() - 1).id;
                                        timelineList.addAll(serverReminderList);

                                    }else {

                                        // A full reload takes both bounds from the reply's first
                                        // and last rows.
                                        timelineTopID = serverReminderList.get(0).id;
                                        timelineLastID = serverReminderList.get(serverReminderList.size() - 1).id;

                                        for (ReminderDTO reminderDTO : serverReminderList) {
                                            timelineList.add(reminderDTO);
                                        }
                                    }
                                    reminderDetailsAdapter.notifyDataSetChanged();

                                }else{
                                    // An empty reply ends loading in the direction that was asked
                                    // for.
                                    if (isReachTop){
                                        topTimelineNoMoreData = true;
                                    }
                                    if (isReachBottom){
                                        bottomtimelineNoMoreData = true;
                                    }

                                }

                                // pastReminder becomes true once a reminder later than now is
                                // found, and position holds its index.
                                boolean pastReminder = false;
                                Date datetime = null;
                                int position = 0;

                                // A full reload scrolls to the row just before the first upcoming
                                // reminder. E.g. rows at 9:00, 10:00 and 11:00 with the time now
                                // 10:30: index 2 is found and row 1 (10:00) is selected. If no
                                // reminder is upcoming, the last row is selected and appending
                                // stops.
                                if (isClearAll) {
                                    if ((timelineList.size() >0) && (timelineList != null)) {
                                        for (int i = 0; i < timelineList.size(); i++) {
                                            ReminderDTO reminderDTO = (ReminderDTO) timelineList.get(i);
                                            if (reminderDTO.remindAt.after(new Date())) {
                                                datetime = reminderDTO.remindAt;  // tìm được thời gian lớn hơn thời gian hiện tại
                                                pastReminder = true;
                                                position = i;     // lấy được vị trí của thời gian lớn hơn
                                                break;
                                            }
                                        }

                                        if (pastReminder) {
                                            Util.log("Date Time : " + Util.getFormatedDateTime(datetime));
                                            if (position == 0) {
                                                timelineListView.setSelection(position);
                                            }else{
                                                timelineListView.setSelection(position - 1);
                                            }
                                        } else {
                                            timelineListView.setSelection(timelineList.size() - 1);
                                            noFutureReminder = true;
                                        }
                                    }

                                }else if (isReachTop) {
                                    // After older rows are prepended, the selection moves past
                                    // them instead of jumping to the new top. With a full page of
                                    // 20 the selection is 20, the row that was on top before.
                                    // With a final short page of 8 it is 7, one new row above it.
                                    if (topTimelineNoMoreData) {
                                        timelineListView.setSelection(serverReminderList.size() - 1);
                                    }else{
                                        timelineListView.setSelection(serverReminderList.size());
                                    }
                                }

                                Util.log("TUNG == callback end (" + currentHttpCallID + " | " +  currentHttpCallID + " )");

                            } else {

                                Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info),
                                        dtoParser.message, getResources().getDrawable(R.drawable.ic_failed));
                                clearEmptyView();

                            }
                            // Any reply that got past the call ID check stops the placeholder,
                            // whether it succeeded or not.
                            clearEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(AppHttpResponse response) {

                        Util.log("Retrieve Timeline Failed");
                        if (getActivity() == null) return;

                        // Frees the shared loading flag, so either scroll direction can retry.
                        timelineLoadingMore = false;
                        DTOParser dtoParser = DTOParser.parse(response.getMessage());
                        Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info),
                                dtoParser.message, getResources().getDrawable(R.drawable.ic_failed));
                        clearEmptyView();
                    }
                });
    }

    /**
     * Stops the blinking, returns the timeline lines to a fixed 70% alpha, and hides both
     * placeholders.
     */
    private void clearEmptyView() {
        verticalLineLeft.clearAnimation();
        verticalLineRight.clearAnimation();
        verticalLineLeft.setAlpha(0.7f);
        verticalLineRight.setAlpha(0.7f);
        emptyView.clearAnimation();
        emptyView.setVisibility(View.GONE);
        emptyViewList.setVisibility(View.GONE);
    }

    private void startCreateEmpty() {
        // One Animation instance drives all three views, so they blink in step.
        Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        emptyView.startAnimation(blink);
        verticalLineLeft.startAnimation(blink);
        verticalLineRight.startAnimation(blink);
        // Refreshes the timeline adapter before the empty view is attached, so the list updates
        // its empty state.
        reminderDetailsAdapter.notifyDataSetChanged();
        emptyViewList.setVisibility(View.VISIBLE);
        timelineListView.setEmptyView(emptyView);
    }

   /**
    * Expanding grows the strip from 1 px to 165 dp, fades the rooms in and then reloads the
    * timeline. Collapsing shrinks the strip to nothing and loads nothing.
    */
   private void animateRoomList(boolean expand, long duration) {

       // Set right away, so retrieveReminder sees the new state even while the animation is still
       // running.
       isRoomListVisible = expand;

       if (expand) {

           final float targetHeight = Util.dipToPixels(getActivity(), 165);
           recyleViewLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, (int) targetHeight);
           recyleViewLayout.getLayoutParams().height = 1;
           recyleViewLayout.setVisibility(View.VISIBLE);

           Animation a = new Animation() {
               @Override
               protected void applyTransformation(float interpolatedTime, Transformation t) {

                   // The last frame uses the exact target instead of a truncated product. E.g. a
                   // 330 px target gives 165 px at interpolated time 0.5 and 330 px at 1.
                   recyleViewLayout.getLayoutParams().height = (interpolatedTime == 1)
                           ? (int) targetHeight
                           : (int) (targetHeight * interpolatedTime);

                   recyleViewLayout.requestLayout();

                   if (interpolatedTime == 1) {
                       isFinishAnimation = true;
                   }
               }

               @Override
               public boolean willChangeBounds() {
                   // The animation changes the strip's real layout height, not just how it is
                   // drawn.
                   return true;
               }
           };

           // onCreateView passes 0 to open the strip with no visible animation.
           a.setDuration(duration);
           a.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {

               }

               @Override
               public void onAnimationEnd(Animation animation) {
                   // The rooms stay invisible until the strip is fully open. fillAfter keeps the
                   // faded-in state after the fade ends.
                   recyclerView.setVisibility(View.VISIBLE);

                   Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_room);
                   fadeAnimation.setFillAfter(true);
                   recyclerView.startAnimation(fadeAnimation);

                   // Every expand that completes reloads the shown room's timeline from scratch.
                   retrieveTimelineReminder(roomID, false, false, true, defaultID, defaultID);
               }

               @Override
               public void onAnimationRepeat(Animation animation) {

               }
           });

           recyleViewLayout.startAnimation(a);
       } else {
           // Taken from the last measure. On first creation the strip has not been measured yet,
           // so this is 0 and the strip simply stays GONE.
           final int initialHeight = recyleViewLayout.getMeasuredHeight();

           Animation a = new Animation() {
               @Override
               protected void applyTransformation(float interpolatedTime, Transformation t) {

                   if (interpolatedTime == 1) {

                       // The last frame hides the strip instead of setting its height to 0; the
                       // next expand starts again from 1 px.
                       recyleViewLayout.setVisibility(View.GONE);

                   } else {

                       recyleViewLayout.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                       recyleViewLayout.requestLayout();
                   }
               }

               @Override
               public boolean willChangeBounds() {
                   return true;
               }
           };

           // No listener is attached, so a collapse triggers no load.
           a.setDuration(duration);

           recyleViewLayout.startAnimation(a);
       }
   }
}
