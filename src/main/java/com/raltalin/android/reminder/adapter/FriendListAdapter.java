/*
 * Binds a RecyclerView of rooms, showing for each RoomDTO the first user's picture and the name
 * from getTargetUser. Tapping a row stores its position and forwards it to the AdapterCallback
 * given at construction, so the caller decides what the selection means. The DTO list is shared
 * with the caller, and items that are not RoomDTO are left unbound, keeping whatever a recycled
 * holder last showed.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.model.RoomDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendListAdapter  extends RecyclerView.Adapter<FriendListAdapter.MyViewHolder> {

    private ArrayList<DTO> peopleList;
    private Context context;
    private AdapterCallback callback;
    /**
     * Position of the last tapped row, set in the click listener; starts at 0.
     */
    int selected_position = 0;

    /**
     * Caches the row's picture, name and clickable wrapper, looked up once when the row is
     * inflated, so binding does not search the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView personPict;
        public TextView personName;
        public RelativeLayout friendWrapper;

        public MyViewHolder(View view) {
            super(view);
            personPict = (ImageView) view.findViewById(R.id.pictfriend);
            personName = (TextView) view.findViewById(R.id.namefriend);
            friendWrapper = (RelativeLayout) view.findViewById(R.id.friendWrapper);
        }
    }

    public FriendListAdapter(Context context, ArrayList<DTO> peopleList, AdapterCallback callback) {
        this.peopleList = peopleList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // and RecyclerView adds the view itself.
        View personView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_friendlist_hlv, parent, false);

        return new MyViewHolder(personView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        DTO dto = peopleList.get(position);
        if(dto instanceof RoomDTO) {
            RoomDTO roomDTO = (RoomDTO) peopleList.get(position);
            // The picture comes from users.get(0), so each RoomDTO needs at least one user or this
            // throws; it is resized to 140 by 140 pixels before display.
            Picasso.with(context).load(Constants.IMAGE_URL_FRONT + roomDTO.users.get(0).fbId + Constants.IMAGE_URL_BACK).resize(140, 140)
                .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error)
                .into(holder.personPict);
            holder.personName.setText(roomDTO.getTargetUser());
            // A new listener replaces the old one on every bind, and it captures the position this
            // bind was given.
            holder.friendWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_position = position;
                    // The tapped row is rebound before the callback is told of the selection.
                    notifyItemChanged(position);
                    callback.selectedItemAtPosition(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return peopleList.size();
    }
}
