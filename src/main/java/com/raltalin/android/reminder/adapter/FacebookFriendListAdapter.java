/*
 * Supplies rows for an Android list from a caller-owned list of DTOs, each rendered as a
 * UserInfoDTO with a name and a profile picture. The list is held by reference, so changes the
 * caller makes are seen on the next getCount or getView call. Pictures load asynchronously through
 * Picasso from a URL made of Constants.IMAGE_URL_FRONT, the user's fbId and
 * Constants.IMAGE_URL_BACK.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.model.UserInfoDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FacebookFriendListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DTO> fbFriendList;

    public FacebookFriendListAdapter(Context context, ArrayList<DTO> fbFriendList) {
        this.context = context;
        this.fbFriendList = fbFriendList;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.fbFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.fbFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DTO dto = fbFriendList.get(position);
        // A row layout is inflated only when there is no recycled view to reuse; a recycled view
        // keeps its layout, and its picture and name are overwritten below.
        if (dto instanceof UserInfoDTO && convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_friendlist_lv, null);
        }
        UserInfoDTO userInfoDTO = (UserInfoDTO) fbFriendList.get(position);
        ImageView fbPic = (ImageView)convertView.findViewById(R.id.fb_friend_img);
        TextView fbName = (TextView)convertView.findViewById(R.id.fb_friend_name);
        // Picasso shows the loading drawable until the image arrives and the error drawable if the
        // load fails.
        Picasso.with(context).load(Constants.IMAGE_URL_FRONT + userInfoDTO.fbId + Constants.IMAGE_URL_BACK)
                .placeholder(R.drawable.ic_profile_loading).error(R.drawable.ic_profile_error).into(fbPic);
        fbName.setText(userInfoDTO.name);

        return convertView;
    }
}
