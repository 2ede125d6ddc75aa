/*
 * Renders a reminder timeline where each item is a ReminderDTO, choosing per row between a
 * right-hand layout for reminders whose creator id equals AppCache.getOwnID() and a left-hand
 * layout for all others. Both layouts get the creator's picture, a status label and colour, a
 * day-resolution countdown, the message and the formatted date and time. A today marker is set on
 * a row by comparing its remindAt and the next row's remindAt with the current time, so the marker
 * lands on at most one row only when the list is in ascending remindAt order.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.model.ReminderDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReminderDetailsAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Shared with the caller; getView reads the item at the given position and the one after it.
     */
    private ArrayList<DTO> timelineList;

    public ReminderDetailsAdapter(Context context, ArrayList<DTO> timelineList) {
        this.timelineList = timelineList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return timelineList.size();
    }

    @Override
    public Object getItem(int position) {
        return timelineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReminderDTO reminderDTO = (ReminderDTO) timelineList.get(position);
        // The next row is looked at to tell where today falls.
        int nextPosition = position + 1;

        // The date and time strings are made once for whichever side is chosen; the time is
        // uppercased when shown, so 21:30 displays as 9:30 PM.
        String shortDate = Util.getFormatedDate(reminderDTO.getRemindAtString(), Constants.serverDateFormat, "dd MMM yyyy");
        String shortTime = Util.getFormatedDate(reminderDTO.getRemindAtString(), Constants.serverDateFormat, "h:mm a");
        Util.log("timedate = " + shortTime);

        // One now value serves both the marker test and the countdown, so they agree within a row.
        long now = System.currentTimeMillis();

        // The viewer's own reminders go on the right and read getTargetReminderStatus; others go
        // on the left and read getOwnReminderStatus.
        if (AppCache.getOwnID() == reminderDTO.createdBy.id) {

            // A fresh layout is inflated on every call, whichever side is chosen, so convertView's
            // previous layout is never reused and a row cannot show the other side's layout.
            convertView = layoutInflater.inflate(R.layout.fragment_reminderlist_rightlv, null);
            ImageView personPictRight = (ImageView) convertView.findViewById(R.id.personpict_right);
            TextView timelineStatusRight = (TextView) convertView.findViewById(R.id.timelineStatusRight);
            TextView countDownRight = (TextView) convertView.findViewById(R.id.countdown_right);
            TextView message_right = (TextView) convertView.findViewById(R.id.message_right);
            TextView reminder_date_right = (TextView) convertView.findViewById(R.id.reminder_date_right);
            TextView reminder_time_right = (TextView) convertView.findViewById(R.id.reminder_time_right);
            RelativeLayout display_text = (RelativeLayout) convertView.findViewById(R.id.display_text_today_right);

            // Show the "today" marker on the last past reminder before the upcoming ones
            if(timelineList.size()>nextPosition){
                // Example with rows at 09:00, 11:00 and 15:00 and now at 12:00: row 0 hides the
                // marker because row 1 is also past, row 1 shows it because it is past and row 2
                // is future, and row 2 falls to the last-row case below and hides it because it is
                // future.
                ReminderDTO nextReminderDTO = (ReminderDTO) timelineList.get(nextPosition);
                if(reminderDTO.remindAt.getTime()<now && nextReminderDTO.remindAt.getTime()>now){
                    display_text.setVisibility(View.VISIBLE);
                }else{
                    display_text.setVisibility(View.GONE);
                }
            }else{
                // The last row has no successor, so it shows the marker whenever it is in the
                // past; if every reminder is past, only this row gets it. A remindAt exactly equal
                // to now counts as neither past nor future, so the marker stays hidden.
                if(reminderDTO.remindAt.getTime()<now){
                    display_text.setVisibility(View.VISIBLE);
                }else{
                    display_text.setVisibility(View.GONE);
                }
            }

            // Both branches load the creator's picture; here it is the viewer's own picture on the
            // right.
            Picasso.with(context).load(Constants.IMAGE_URL_FRONT + reminderDTO.createdBy.fbId + Constants.IMAGE_URL_BACK)
                    .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error).into(personPictRight);

            // Only REQUESTED, ACCEPTED, REJECTED and COMPLETED are mapped; any other status leaves
            // the label as the freshly inflated layout defines it.
            if (reminderDTO.getTargetReminderStatus().equals("REQUESTED")) {
                timelineStatusRight.setText(context.getString(R.string.timeline_pending));
                timelineStatusRight.setBackgroundColor(convertView.getResources().getColor(R.color.pending));
            } else if (reminderDTO.getTargetReminderStatus().equals("ACCEPTED")) {
                timelineStatusRight.setText(context.getString(R.string.timeline_accepted));
                timelineStatusRight.setBackgroundColor(convertView.getResources().getColor(R.color.accepted));
            } else if (reminderDTO.getTargetReminderStatus().equals("REJECTED")) {
                timelineStatusRight.setText(context.getString(R.string.timeline_rejected));
                timelineStatusRight.setBackgroundColor(convertView.getResources().getColor(R.color.rejected));
            } else if (reminderDTO.getTargetReminderStatus().equals("COMPLETED")) {
                timelineStatusRight.setText(context.getString(R.string.timeline_completed));
                timelineStatusRight.setBackgroundColor(convertView.getResources().getColor(R.color.completed));
            }

            // The countdown uses days as its smallest unit, so nothing finer than a day is shown.
            countDownRight.setText(android.text.format.DateUtils.getRelativeTimeSpanString(reminderDTO.remindAt.getTime(), now, android.text.format.DateUtils.DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE));
            message_right.setText(reminderDTO.message);
            reminder_date_right.setText(shortDate);
            reminder_time_right.setText(shortTime.toUpperCase());

        } else {

            // Reminders created by someone else use the left layout and its own view ids; the
            // marker and status rules repeat those of the right branch.
            convertView = layoutInflater.inflate(R.layout.fragment_reminderlist_leftlv, null);
            ImageView personPictLeft = (ImageView) convertView.findViewById(R.id.personPict_left);
            TextView timelineStatusLeft = (TextView) convertView.findViewById(R.id.timelineStatusLeft);
            TextView countDownLeft = (TextView) convertView.findViewById(R.id.countDown_left);
            TextView message_left = (TextView) convertView.findViewById(R.id.message_left);
            TextView reminder_date_left = (TextView) convertView.findViewById(R.id.reminder_date_left);
            TextView reminder_time_left = (TextView) convertView.findViewById(R.id.reminder_time_left);
            RelativeLayout display_text = (RelativeLayout) convertView.findViewById(R.id.display_text_today_left);

            // Same marker rule as the right-hand branch, applied to the left layout's marker view.
            if(timelineList.size()>nextPosition){
                ReminderDTO nextReminderDTO = (ReminderDTO) timelineList.get(nextPosition);
                if(reminderDTO.remindAt.getTime()<now && nextReminderDTO.remindAt.getTime()>now){
                    display_text.setVisibility(View.VISIBLE);
                }else{
                    display_text.setVisibility(View.GONE);
                }
            }else{
                if(reminderDTO.remindAt.getTime()<now){
                    display_text.setVisibility(View.VISIBLE);
                }else{
                    display_text.setVisibility(View.GONE);
                }
            }

            Picasso.with(context).load(Constants.IMAGE_URL_FRONT + reminderDTO.createdBy.fbId + Constants.IMAGE_URL_BACK)
                    .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error).into(personPictLeft);

            // The left side reads getOwnReminderStatus, with the same four mapped values and
            // colours.
            if (reminderDTO.getOwnReminderStatus().equals("REQUESTED")) {
                timelineStatusLeft.setText(context.getString(R.string.timeline_pending));
                timelineStatusLeft.setBackgroundColor(convertView.getResources().getColor(R.color.pending));
            } else if (reminderDTO.getOwnReminderStatus().equals("ACCEPTED")) {
                timelineStatusLeft.setText(context.getString(R.string.timeline_accepted));
                timelineStatusLeft.setBackgroundColor(convertView.getResources().getColor(R.color.accepted));
            } else if (reminderDTO.getOwnReminderStatus().equals("REJECTED")) {
                timelineStatusLeft.setText(context.getString(R.string.timeline_rejected));
                timelineStatusLeft.setBackgroundColor(convertView.getResources().getColor(R.color.rejected));
            } else if (reminderDTO.getOwnReminderStatus().equals("COMPLETED")) {
                timelineStatusLeft.setText(context.getString(R.string.timeline_completed));
                timelineStatusLeft.setBackgroundColor(convertView.getResources().getColor(R.color.completed));
            }

            countDownLeft.setText(android.text.format.DateUtils.getRelativeTimeSpanString(reminderDTO.remindAt.getTime(), now, android.text.format.DateUtils.DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE));
            message_left.setText(reminderDTO.message);
            reminder_date_left.setText(shortDate);
            reminder_time_left.setText(shortTime.toUpperCase());

        }

        // The returned view is the one inflated above for this row.
        return convertView;
    }
}
