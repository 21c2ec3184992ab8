/*
 * Shows a star ranking in a RecyclerView where the first three users share a header and each later
 * user gets a numbered row. getItemViewType marks position 0 as the header, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder maps each row position p to items[p + 2].
 * Every tap first checks the login state in UserPrefs: a logged-out user is sent to LoginActivity,
 * and a logged-in user goes to the coach detail for that item's user_id. The list is set only in
 * the constructor.
 */
package com.dralevo.squaredance.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.StarRankNewEntity;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.List;

public class RankStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StarRankNewEntity.StarRankNewItem> items;
    private Context context;
    private LayoutInflater inflater;
    private int itemLimit = 10;

    public RankStarAdapter(Context context, List<StarRankNewEntity.StarRankNewItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the shared header for items 0 to 2; every other position is one ranked
        // row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {

        // Each item after the top three takes one row, and the top three take one header, so 10
        // items give 8 positions; one or two items still give the header alone, and an empty or
        // null list gives none.
        return items != null && items.size() > 0 ? Math.max(items.size() - 2, 1) : 0;// 前三名共用一个头部
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("onCreateViewHolder", "onCreateViewHolder viewType = " + viewType + "  RankStarAdapter");
        RecyclerView.ViewHolder vh = null;
        View view = null;
        // getItemViewType only returns 0 or 1, so one of these two cases always builds the holder.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.star_dance_head, parent, false);
                vh = new StarHeaderViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_start_item, parent, false);
                vh = new StarRankItemViewHolder(view);
                break;
            default:
                break;
        }

        return vh;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StarRankItemViewHolder) {
            // A row exists only when getItemCount is at least 2, which needs four or more items,
            // so this test holds for every row that is bound.
            if (items.size() > 3) {
                // Row p shows items[p + 2] as rank p + 3: position 3 shows items[5] as rank 6.
                final StarRankNewEntity.StarRankNewItem item = items.get(position + 2);//第三条数据开始
                Logger.d("RankStarAdapter", "明星list.size=>" + items.size());
                StarRankItemViewHolder viewHolder = (StarRankItemViewHolder) holder;
                viewHolder.rankCountView.setText(position + 3 + "");
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.avatar_address, 42), viewHolder.iconView);
                viewHolder.nameView.setText(item.user_name);

                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Login is checked when the row is tapped, not when it is bound, so a user
                        // who logs in later reaches the coach detail on the next tap without a
                        // rebind.
                        if (!UserPrefs.getInstance().isLoginState()) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // Only user_id is passed; the other two arguments of CoachDetailParams
                            // are null.
                            ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item.user_id, null, null));
                            Logger.d("RankStarAdapter", "user_id=>" + item.user_id);
                        }
                    }
                };
                viewHolder.layout.setOnClickListener(clickListener);
                // Position 1 is the first row under the header and the only one given the
                // highlight image; the else branch clears it from reused holders.
                if (position == 1) {
                    viewHolder.layout.setBackgroundResource(R.mipmap.image_yinying);
                } else {
                    viewHolder.layout.setBackgroundResource(0);
                }
            }
        } else if (holder instanceof StarHeaderViewHolder) {
            StarHeaderViewHolder header = (StarHeaderViewHolder) holder;
            // Fewer than three items leaves the header's names and pictures unset and shows a
            // short toast instead.
            if (items != null && items.size() >= 3) {
                StarRankNewEntity.StarRankNewItem item = items.get(0);
                header.firstNameView.setText(item.user_name);
                // The first place is requested at width 116, second and third at 76, and rows at
                // 42.
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.avatar_address, 116), header.mainIconView);
                item = items.get(1);
                header.secondNameView.setText(item.user_name);
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.avatar_address, 76), header.secondIconView);
                item = items.get(2);
                header.thirdNameView.setText(item.user_name);
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.avatar_address, 76), header.thirdIconView);
            } else {
                ToastUtils.showShortToast(context, "暂无排名哟~");
            }
        }
    }

    /**
     * The holder's views are found once, when RecyclerView creates it, so each bind only writes
     * values.
     */
    class StarRankItemViewHolder extends RecyclerView.ViewHolder {
        public TextView rankCountView;
        public ImageView iconView;
        public TextView nameView;
        public TextView playerCountView;//人数
        public TextView likeCountView;// 喜欢数量
        public LinearLayout layout;

        public StarRankItemViewHolder(View view) {
            super(view);
            rankCountView = (TextView) view.findViewById(R.id.tv_rank_count);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            playerCountView = (TextView) view.findViewById(R.id.tv_player_count);
            likeCountView = (TextView) view.findViewById(R.id.tv_like_count);
            layout = (LinearLayout) view.findViewById(R.id.ll_view);
        }
    }

    /**
     * Field initializers run after super(view) has set itemView, so these lookups find views in
     * the header just inflated.
     */
    private class StarHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mainIconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        public ImageView secondIconView = (ImageView) itemView.findViewById(R.id.iv_icon1);
        public ImageView thirdIconView = (ImageView) itemView.findViewById(R.id.iv_icon2);

        public TextView firstNameView = (TextView) itemView.findViewById(R.id.tv_icon);
        public TextView secondNameView = (TextView) itemView.findViewById(R.id.tv_icon1);
        public TextView thirdNameView = (TextView) itemView.findViewById(R.id.tv_icon2);

        public RelativeLayout firstItemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_view);
        public RelativeLayout secondItemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_view1);
        public RelativeLayout thirdItemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_view2);

        /**
         * One listener, the holder itself, serves all three podium areas; onClick picks the item
         * by view id.
         */
        public StarHeaderViewHolder(View view) {
            super(view);
            firstItemLayout.setOnClickListener(this);
            secondItemLayout.setOnClickListener(this);
            thirdItemLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Without three items the header is empty, so a tap ends here before any login check.
            if (items == null || items.size() < 3) {
                return;
            }
            // A logged-out user goes to login whichever of the three areas was tapped.
            if (!UserPrefs.getInstance().isLoginState()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                switch (view.getId()) {
                    // Each area maps to a fixed index 0, 1 or 2; only the first place writes a log
                    // line.
                    case R.id.rl_view:
                        StarRankNewEntity.StarRankNewItem item_0 = items.get(0);
                        ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item_0.user_id, null, null));
                        Logger.d("RankStarAdapter", "get(0)=>" + item_0.user_id);
                        break;
                    case R.id.rl_view1:
                        StarRankNewEntity.StarRankNewItem item_1 = items.get(1);
                        ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item_1.user_id, null, null));
                        break;
                    case R.id.rl_view2:
                        StarRankNewEntity.StarRankNewItem item_2 = items.get(2);
                        ActivityNavigator.startCoachDetail(context, new CoachDetailParams(item_2.user_id, null, null));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
