/*
 * Lists the audience of a live room in a RecyclerView as circular avatars, each with an optional
 * medal. Binding reads each user by position. Tapping an avatar asks the live API for that
 * member's info in the current room and posts the result on the default EventBus. The room id is
 * copied into each view holder when the holder is created, so setRoomId has to be called before
 * the list first lays out its rows.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.LiveMemberInfoEntity;
import com.dralevo.squaredance.entity.LiveUserEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.controller.LiveMsgDispatcher;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LiveAudienceAdapter extends RecyclerView.Adapter<LiveAudienceAdapter.AudienceViewHolder> {

    /**
     * Taken from the parent when a view is created, so it stays null until the first
     * onCreateViewHolder; onBindViewHolder relies on that order.
     */
    private Context context;
    private String roomId;
    private List<LiveUserEntity.ListUserItem> users;
    private int roomType;

    public LiveAudienceAdapter(List<LiveUserEntity.ListUserItem> users) {
        this.users = users;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;

    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public AudienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("LiveAudienceAdapter", "LiveAudienceAdapter onCreateViewHolder");
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_audience, parent, false);
        // Each holder keeps its own references to roomId and the users list. A later setRoomId
        // does not reach holders that already exist, while changes made inside the same list
        // object are seen.
        return new AudienceViewHolder(view, roomId, users);
    }


    @Override
    public void onBindViewHolder(AudienceViewHolder holder, int position) {
        Logger.d("LiveAudienceAdapter", "LiveAudienceAdapter onBindViewHolder position = " + position);
        LiveUserEntity.ListUserItem item = users.get(position);
        ImageLoader.loadCircle(context, item.avatar_address, holder.avatarView);
        // The medal view is hidden when getMedalIcon returns zero and shown with that drawable
        // otherwise. Both branches set visibility because a recycled holder may still show the
        // previous icon.
        int medalIcon = LiveMsgDispatcher.getMedalIcon(item.rank, item.dv_rank, item.live_user_type);
        if (medalIcon == 0) {
            holder.medalView.setVisibility(View.GONE);
        } else {
            holder.medalView.setVisibility(View.VISIBLE);
            holder.medalView.setImageResource(medalIcon);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    public static class AudienceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView medalView;
        public final ImageView avatarView;
        private List<LiveUserEntity.ListUserItem> users;
        private String roomId;

        public AudienceViewHolder(View v, String roomId, List<LiveUserEntity.ListUserItem> users) {
            super(v);
            this.roomId = roomId;
            this.users = users;
            avatarView = (ImageView) v.findViewById(R.id.iv_head);
            medalView = (ImageView) v.findViewById(R.id.iv_medal);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.iv_head:
                    // With no room id the tap is ignored and no request is sent.
                    if (!TextUtils.isEmpty(roomId)) {
                        // The item is read when the tap happens, using the holder's current
                        // adapter position.
                        LiveUserEntity.ListUserItem item = users.get(getAdapterPosition());
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // Every failure shows the same short toast; the code and message
                                // are not displayed.
                                ToastUtils.showShortToast(v.getContext(), "网络错误");
                            }

                            @Override
                            public void onSuccess(int code, String msg, Object obj) {
                                // The result object is cast to LiveMemberInfoEntity and posted as
                                // that type on the default EventBus.
                                LiveMemberInfoEntity entity = (LiveMemberInfoEntity) obj;
                                EventBus.getDefault().post(entity);
                            }
                        };
                        ApiManager.getInstance().getLiveApi().getMemberInfo(callback, roomId, item.user_id);
                    }
                    break;
            }
        }



    }
}
