/*
 * Binds a list of User objects to leaderboard rows for an AdapterView, reusing recycled rows and
 * refilling every field on each bind. Highlighting compares each row's userId with the uid given
 * at construction, and a click listener is set per bind with that position's User, so a recycled
 * row reports its current user.
 */
package com.game.pisti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.R;
import com.game.pisti.model.User;
import com.game.pisti.utils.OvalTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the rank list: rank, avatar, name and score. The current user's row is highlighted, and a
 * tap on a row asks the listener to show that user's profile.
 */
public class LeaderboardsAdapter extends BaseAdapter {

    public interface OnUserInfoListener {
        void getUserInfo(User user);
    }

    private String currentUid;
    private Context context;
    private ArrayList<User> users;
    private OnUserInfoListener onUserInfoListener;

    public LeaderboardsAdapter(String currentUid, Context context, long userRank, ArrayList<User> users,
                               OnUserInfoListener onUserInfoListener) {
        this.currentUid = currentUid;
        this.context = context;
        // The list is held, not copied, so changes to it show after notifyDataSetChanged.
        this.users = users;
        this.onUserInfoListener = onUserInfoListener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text, background and listener until overwritten below,
        // which is why every field is set on each call.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.leaderboards_row, parent, false);
        final User user = users.get(position);

        ((TextView) row.findViewById(R.id.rankingTV)).setText(user.rank + "");
        ((TextView) row.findViewById(R.id.scoreTV)).setText(user.score + "");
        // Same fallback as the profile dialog: no name shows "user" and the first 6 uid characters.
        String name = user.name;
        // Example: uid "abcdefgh" with no name gives "userabcdef"; a uid of six characters or
        // fewer, or none, leaves the name empty or null.
        if ((name == null || name.equals("")) && user.userId != null && user.userId.length() > 6) {
            name = "user" + user.userId.substring(0, 6);
        }
        ((TextView) row.findViewById(R.id.profileNameTV)).setText(name);

        // Indexes past the end fall back to the first avatar.
        int avatarIndex = user.avatarIndex < BaseGameActivity.avatarIds.length ? user.avatarIndex : 0;
        Picasso.get().load(BaseGameActivity.avatarIds[avatarIndex]).transform(new OvalTransform())
                .into((ImageView) row.findViewById(R.id.profileImg));

        boolean isCurrentUser = currentUid != null && currentUid.equals(user.userId);
        // Resource 0 clears the background, so a recycled row that was highlighted does not stay
        // yellow.
        row.findViewById(R.id.leaderboardRowLL).setBackgroundResource(isCurrentUser ? R.drawable.game_skorlar_row_bg_yellow : 0);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the User captured for this position, not the one from the row's earlier
                // binding.
                onUserInfoListener.getUserInfo(user);
            }
        });
        return row;
    }
}
