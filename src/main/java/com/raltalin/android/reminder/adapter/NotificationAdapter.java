/*
 * Builds each notification row as one styled sentence: the sender's name in bold black, a
 * localized phrase chosen by the notification type, the trimmed message and, for requests, the
 * reminder's time and date. The sender's picture loads through Picasso, and a second text shows
 * how long ago the notification was created. getView casts each item and reads its sender, message
 * and createdAt directly, so each must be a NotificationDTO with those set.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.model.NotificationDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends android.widget.BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DTO> notifyList;

    public NotificationAdapter(Context context, ArrayList<DTO> notifyList) {
        this.notifyList = notifyList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return notifyList.size();
    }

    @Override
    public Object getItem(int position) {
        return notifyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationDTO notificationDTO = (NotificationDTO) notifyList.get(position);

        // A recycled row keeps its layout; the views in it are reset or overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_notification_lv, null);
        }

        Util.log("notification type = " + notificationDTO.type);

        ImageView notifyPict = (ImageView) convertView.findViewById(R.id.notifyPict);
        TextView notifyDetails = (TextView) convertView.findViewById(R.id.notifyDetails);
        TextView notifyCreatedBy = (TextView) convertView.findViewById(R.id.notifyCreatedBy);

        // The details text is built by append, so it is cleared first; otherwise a recycled row
        // would keep the previous notification's sentence in front of the new one. A type matching
        // none of the four cases leaves it empty.
        notifyDetails.setText(null);

        Spannable spannableName = new SpannableString(notificationDTO.sender.name);
        // The spans cover the whole name, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps them
        // from spreading onto text inserted at either end.
        spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, notificationDTO.sender.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, notificationDTO.sender.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String message = notificationDTO.message.message.trim();
        Spannable spannableMessage = new SpannableString(message);
        spannableMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both patterns start with a space, and the time pattern ends with a comma, so they read
        // straight after the request phrase: a remindAt of 21:30 gives the time text " 9:30 pm,"
        // before uppercasing, followed by the day without padding, the short month and the
        // four-digit year.
        String shortDate = Util.getFormatedDate(notificationDTO.message.getRemindAtString(), Constants.serverDateFormat, " d MMM yyyy");
        String shortTime = Util.getFormatedDate(notificationDTO.message.getRemindAtString(), Constants.serverDateFormat, " h:mm a,");

        Spannable spannableDate = new SpannableString(shortDate);
        spannableDate.setSpan(new ForegroundColorSpan(Color.BLACK), 0, shortDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The time is uppercased so the am/pm marker reads in capitals, as in " 9:30 PM,".
        Spannable spannableTime = new SpannableString((shortTime).toUpperCase());
        spannableTime.setSpan(new ForegroundColorSpan(Color.BLACK), 0, shortTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A single timestamp is taken for the relative-time text below.
        long now = System.currentTimeMillis();

        Picasso.with(context).load(Constants.IMAGE_URL_FRONT + notificationDTO.sender.fbId + Constants.IMAGE_URL_BACK)
                .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error).into(notifyPict);

        // The type decides the sentence order: request, accept and reject put the name first, then
        // the phrase and the message, and only a request adds the time and date; the
        // NOTIFICATION_REMINDER_HAPPEN case opens with a phrase, then the name, a second phrase
        // and the message.
        if (notificationDTO.type.equals(Constants.NOTIFICATION_REMINDER_REQUEST)) {
            notifyDetails.append(spannableName);
            notifyDetails.append(" " + context.getString(R.string.notification_request_content) + " ");
            notifyDetails.append(spannableMessage);
            notifyDetails.append(" " + context.getString(R.string.notification_request_at));
            notifyDetails.append(spannableTime);
            notifyDetails.append(spannableDate);
        } else if (notificationDTO.type.equals(Constants.NOTIFICATION_REMINDER_ACCEPT)) {
            notifyDetails.append(spannableName);
            notifyDetails.append(" " + context.getString(R.string.notification_accept_content) + " ");
            notifyDetails.append(spannableMessage);
        } else if (notificationDTO.type.equals(Constants.NOTIFICATION_REMINDER_REJECT)) {
            notifyDetails.append(spannableName);
            notifyDetails.append(" " + context.getString(R.string.notification_reject_content) + " ");
            notifyDetails.append(spannableMessage);
        } else if (notificationDTO.type.equals(Constants.NOTIFICATION_REMINDER_HAPPEN)) {
            notifyDetails.append(context.getString(R.string.notification_complete_content) + " ");
            notifyDetails.append(spannableName);
            notifyDetails.append(" " + context.getString(R.string.notification_complete_to) + " ");
            notifyDetails.append(spannableMessage);
        }

        // Relative span from createdAt to now, with minutes as the smallest unit and abbreviated
        // wording, so anything under a minute comes out as zero minutes.
        notifyCreatedBy.setText(android.text.format.DateUtils.getRelativeTimeSpanString(notificationDTO.createdAt.getTime(), now, android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE));

        return convertView;
    }
}
