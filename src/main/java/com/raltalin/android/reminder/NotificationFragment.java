/*
 * Shows the user's notifications in a list that is loaded from the server page by page, with
 * pull-to-refresh and load-more on scroll. retrieveNotification is the single loader. A refresh
 * resets the cursor, and each reply appends its items, moves lastID to the last item's id and
 * marks the end when a page comes back short. The loadingMore and noMoreData flags are shared by
 * the scroll listener and the callbacks; they keep load-more from firing while a request is out or
 * after the last page. The inflated view is cached, so returning to the fragment reuses the list
 * instead of reloading it.
 */
package com.raltalin.android.reminder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.adapter.NotificationAdapter;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.NotificationDTO;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

    /**
     * Shared with the adapter, so changes here show on screen after notifyDataSetChanged.
     */
    public ArrayList<DTO> notifyList = new ArrayList<DTO>();
    private TextView toolbarTitleText;
    private ListView listView;
    private RelativeLayout noNotificationWrapper;
    private SwipeRefreshLayout notifySwipe;
    private ContentLoadingProgressBar notifyProgressBar;
    private NotificationAdapter notifyAdapter;
    /**
     * Id of the last item received, sent as the cursor for the next page; a refresh resets it to
     * -1.
     */
    private long lastID = -1;
    /**
     * Also a threshold: load-more is allowed only once the list holds at least this many items,
     * and a reply shorter than this ends paging.
     */
    public int pageSize = 20;
    public int pageNo = 0;
    /**
     * Both start true, so no scroll load can fire before the first refresh resets them.
     */
    private boolean loadingMore = true, noMoreData = true;
    private View rootView = null;

    @Override
    public void onResume() {
        super.onResume();
        Util.analyticLogScreen(getActivity(), Constants.ANALYTICS_SCREEN_NOTIFICATION);
        // The toolbar belongs to the host activity, so its title is set back to this screen's
        // title on each resume.
        toolbarTitleText.setText(getString(R.string.notification_toolbar_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // A view kept from an earlier call is returned as it is, with its list, listener and data;
        // only the first call reaches the setup and initial load below.
        if (rootView != null)
            return rootView;

        // Casts the host to TabHostActivity to reach its toolbar, so this fragment must be hosted
        // there.
        Toolbar toolbar = (Toolbar) ((TabHostActivity)getActivity()).findViewById(R.id.toolbar);
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbarTitleText);

        rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        noNotificationWrapper = (RelativeLayout) rootView.findViewById(R.id.noNotificationWrapper);
        listView = (ListView) rootView.findViewById(R.id.notificationListView);
        notifySwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.notifySwipe);
        notifyProgressBar =  (ContentLoadingProgressBar)rootView.findViewById(R.id.notifyLoadingProgressBar);
        // Tints the spinner with the dark primary colour using MULTIPLY.
        notifyProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.my_primary_dark_color), PorterDuff.Mode.MULTIPLY);
        // The empty-state view starts hidden and appears only after a successful reply leaves the
        // list empty.
        noNotificationWrapper.setVisibility(View.GONE);
        notifyAdapter = new NotificationAdapter(getActivity(), notifyList);
        listView.setAdapter(notifyAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Outer test: the end of the list is in view, at least one full page is loaded and
                // more pages remain. Inner test: the end is exactly reached and no request is out.
                // For example, with 20 items, first visible 12 and 8 visible, 12 + 8 = 20 triggers
                // a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && notifyList.size() >= pageSize && !noMoreData) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                        // Set before the call, so further scroll events in the same gesture do not
                        // send a second request.
                        loadingMore = true;
                        retrieveNotification(false);
                    }
                }
            }

        });

        notifySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retrieveNotification(true);
                Util.log("refresh 1 = "+pageNo);
                Util.log("refresh 2 = "+notifyList.size());
            }
        });

        // Initial load on first creation; a cached view returned above skips it.
        retrieveNotification(true);

        return rootView;
    }

    public void retrieveNotification(final boolean clearAll) {

        // A refresh resets the cursor but clears the list only after a successful response, so old
        // items stay visible on failure. Load-more waits for the refresh's reply.
        if(clearAll) {
            lastID = -1;
            pageNo = 0;
            noMoreData = false;
            loadingMore = true;
        }

        AppApi.retrieveNotification(lastID, pageSize,  "message.createdBy,createdAt", new AppHttpCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log("retrieveNotification response = "+response.getMessage());
                DTOParser dto = DTOParser.parse(response.getMessage());
                if(dto.isSuccess) {

                    if(clearAll)
                        notifyList.clear();
                    ArrayList<NotificationDTO> serverNotifyList = dto.result(NotificationDTO.class);
                    Util.log("serverNotify = "+serverNotifyList.size());
                    if(serverNotifyList.size() > 0) {
                        // The cursor comes from the last item of this page, so the server's
                        // ordering decides where the next page starts.
                        lastID = serverNotifyList.get(serverNotifyList.size() - 1).id;
                        for(NotificationDTO notificationDTO : serverNotifyList)
                            notifyList.add(notificationDTO);
                        Util.log("notifyy = "+notifyList.size());
                    }
                    // A short page, including an empty one, ends paging: 7 items with pageSize 20
                    // sets noMoreData and stops further scroll loads.
                    if(serverNotifyList.size() < pageSize) {
                        noMoreData = true;
                    }
                    // Counts successful pages; the request itself uses lastID, not this count.
                    pageNo += 1;

                    notifyAdapter.notifyDataSetChanged();
                    notifyProgressBar.setVisibility(View.GONE);
                    loadingMore = false;
                    notifySwipe.setRefreshing(false);

                    noNotificationWrapper.setVisibility(notifyList.size() == 0 ? View.VISIBLE : View.GONE);

                    Util.log("notifyy 1 = "+lastID);
                    Util.log("notifyy 2 = "+notifyList.size());

                } else {
                    // Every outcome clears loadingMore and stops both spinners; otherwise scroll
                    // loading and the refresh indicator would stay stuck.
                    loadingMore = false;
                    notifyProgressBar.setVisibility(View.GONE);
                    notifySwipe.setRefreshing(false);
                    Drawable failedDrawable = getResources().getDrawable(R.drawable.ic_failed);
                    // 4 = custom image dialog type
                    Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info), dto.message, failedDrawable);
                }
            }
            @Override
            public void onFailure(AppHttpResponse response) {
                // A transport failure resets the same state as a server-side failure, then shows
                // the parsed message.
                loadingMore = false;
                notifyProgressBar.setVisibility(View.GONE);
                notifySwipe.setRefreshing(false);
                DTOParser dto = DTOParser.parse(response.getMessage());
                Drawable failedDrawable = getResources().getDrawable(R.drawable.ic_failed);
                Util.showNewAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.general_info), dto.message, failedDrawable);
            }
        });
    }
}
