/*
 * Binds a RecyclerView of rooms where one row at a time is marked selected by a visible gradient
 * behind it. selected_position, starting at 0, is read on every bind and changed by a tap, which
 * rebinds the old and new rows and then reports the position through the AdapterCallback. Each
 * RoomDTO row shows the first user's picture, the name from getTargetUser and a counter that is
 * hidden when activeCount is 0.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.model.RoomDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Public, so code outside the adapter can read or set which row draws the gradient.
     */
    public int selected_position = 0;
    private ArrayList<DTO> roomList;
    private AdapterCallback callback;

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView personPict;
        public TextView personName;
        public TextView counter;
        public RelativeLayout gradient;
        public RelativeLayout reminderWrapper;

        public MyViewHolder(View view) {
            super(view);
            personPict = (ImageView) view.findViewById(R.id.pict);
            personName = (TextView) view.findViewById(R.id.name);
            counter = (TextView) view.findViewById(R.id.textcount);
            gradient = (RelativeLayout) view.findViewById(R.id.gradient);
            reminderWrapper = (RelativeLayout) view.findViewById(R.id.reminderWrapper);
        }
    }

    public ReminderListAdapter(Context context, ArrayList<DTO> roomList, AdapterCallback callback) {

        this.callback = callback;
        this.roomList = roomList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View personView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_horizontallistview, parent, false);

        return new MyViewHolder(personView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        DTO dto = roomList.get(position);
        if(dto instanceof RoomDTO) {

            final RoomDTO roomDTO = (RoomDTO) roomList.get(position);

            // The gradient radius is set from a dimension resource on each bind; the cast requires
            // the gradient view's background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.gradient.getBackground();
            gradientDrawable.setGradientRadius(context.getResources().getDimension(R.dimen.reminder_list_gradient_radius));

            // INVISIBLE rather than GONE keeps the gradient's space in the layout, so selecting a
            // row does not shift its contents.
            if (selected_position == position) {
                holder.gradient.setVisibility(View.VISIBLE);
            } else {
                holder.gradient.setVisibility(View.INVISIBLE);
            }

            // Needs at least one user in the room, as in the friend list; the picture is requested
            // at 140 by 140 pixels.
            Picasso.with(context).load(Constants.IMAGE_URL_FRONT + roomDTO.users.get(0).fbId + Constants.IMAGE_URL_BACK).resize(140, 140)
                    .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error)
                    .into(holder.personPict);

            holder.personName.setText(roomDTO.getTargetUser());

            // convertCounter supplies the text; with no active reminders the counter is hidden but
            // keeps its space.
            holder.counter.setText(roomDTO.convertCounter());
            Util.log("dateeee : " + roomDTO.latestRemindAt);
            if (roomDTO.activeCount == 0) {
                holder.counter.setVisibility(View.INVISIBLE);
            } else {
                holder.counter.setVisibility(View.VISIBLE);
            }
            holder.reminderWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The old row is notified first so it rebinds without the gradient, then the
                    // new one with it: with row 0 selected, tapping row 3 rebinds row 0 as
                    // unselected and row 3 as selected. Tapping the selected row again rebinds it
                    // twice and it stays selected.
                    notifyItemChanged(selected_position);
                    selected_position = position;
                    notifyItemChanged(position);
                    // The callback runs after the selection state is updated, so the caller can
                    // read selected_position.
                    callback.selectedItemAtPosition(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }
}
