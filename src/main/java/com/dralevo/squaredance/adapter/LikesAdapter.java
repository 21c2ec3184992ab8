/*
 * Feeds a RecyclerView with one row per like, showing a circular avatar and a nickname. Rows are
 * inflated from likes_item in onCreateViewHolder and filled in onBindViewHolder. Tapping a row's
 * layout reads that position's entry from the same list and starts UserCircle2Activity with the
 * user's id, nickname and avatar.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LikeItem> likes;
    private LayoutInflater inflater;

    public LikesAdapter(Context context, List<LikeItem> l) {
        this.likes = l;
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return likes != null ? likes.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, matching the single case in onCreateViewHolder; any other
        // type would make that method return null.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when rows are inserted or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.likes_item, parent, false);
                v = new LikeViewHolder(view);
                break;
        }
        return v;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LikeViewHolder) {
            // The list is read by position on every bind, so changes to it appear only after a
            // notify call.
            LikeItem item = likes.get(position);
            Logger.d("MyMedalAdapter", "Likes.size=>" + likes.size());
            LikeViewHolder itemViewHolder = (LikeViewHolder) holder;
            // The avatar is requested with 35 passed to appendScaledWidth as the width.
            ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.avatar, 35), itemViewHolder.avatarView);
            itemViewHolder.nameView.setText(item.nickname);
        }
    }

    /**
     * The id is always set. Nickname and avatar are added only when non-empty, so the started
     * activity finds those extras absent rather than empty.
     */
    private void openUserCircle(String id, String nickname, String avatar) {
        Intent intent = new Intent(context, UserCircle2Activity.class);
        intent.putExtra("user_id", id);
        if (!TextUtils.isEmpty(nickname))
            intent.putExtra("nickname", nickname);
        if (!TextUtils.isEmpty(avatar))
            intent.putExtra("avatar", avatar);

        context.startActivity(intent);
    }

    private class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout itemLayout;
        private ImageView avatarView;
        private TextView nameView;

        public LikeViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_view);
            avatarView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            // Only the RelativeLayout rl_view listens for clicks; taps elsewhere in the row do
            // nothing here.
            itemLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter and is read once
            // for each of the three fields.
            String nickname = likes.get(getAdapterPosition()).nickname;
            String avatar = likes.get(getAdapterPosition()).avatar;
            String id = likes.get(getAdapterPosition()).user_id;
            openUserCircle(id, nickname, avatar);
        }
    }

}
