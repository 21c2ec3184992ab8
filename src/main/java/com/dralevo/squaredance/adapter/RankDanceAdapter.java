/*
 * Shows a team ranking in a RecyclerView where the first three teams share one header and every
 * later team gets its own numbered row. getItemViewType marks position 0 as the header,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder maps each later position p
 * to items[p + 2]. Taps on a header area or a row open DanceTeamInfoActivity with that team's
 * group_id and nickname. The header and every row read the same list field, which is set only in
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
import com.dralevo.squaredance.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.entity.DanceRankEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.List;

public class RankDanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DanceRankEntity.DanceRankItem> items;
    private Context context;
    private LayoutInflater inflater;

    public RankDanceAdapter(Context context, List<DanceRankEntity.DanceRankItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the single header that shows items 0 to 2; type 1 is every plain row after it.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("onCreateViewHolder", "onCreateViewHolder viewType = " + viewType + "  RankDanceAdapter");
        RecyclerView.ViewHolder vh = null;
        View view = null;
        // Only types 0 and 1 come from getItemViewType, so each call gets a holder from one of
        // these two cases.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.star_dance_head, parent, false);
                vh = new HeaderViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_start_item, parent, false);
                vh = new RankItemViewHolder(view);
                break;
            default:
                break;
        }

        return vh;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RankItemViewHolder) {
            // Position 0 stands for three items, so row p shows items[p + 2] with rank p + 3:
            // position 1 shows items[3] as rank 4, position 2 shows items[4] as rank 5.
            final DanceRankEntity.DanceRankItem item = items.get(position + 2);// 第三条数据开始
            Logger.d("RankDanceAdapter", "舞队list.size=>" + items.size());
            RankItemViewHolder viewHolder = (RankItemViewHolder) holder;
            viewHolder.rankCountView.setText(position + 3 + "");
            ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.group_pic, 42), viewHolder.iconView);
            viewHolder.nameView.setText(item.group_name);

            // Built on every bind, capturing the final position and item, so a recycled row opens
            // the team it now shows and not the one it held before.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Logger.d("RankDanceAdapter", "item_pos=>" + position);
                    context.startActivity(new Intent(context, DanceTeamInfoActivity.class)
                            .putExtra("group_id", item.group_id).putExtra("nickname", item.nickname));
                    Logger.d("RankDanceAdapter", "user_id=>" + item.group_id);
                }
            };
            viewHolder.layout.setOnClickListener(clickListener);
            // Only position 1, the first row under the header, gets the highlight image; other
            // rows reset to no background, since a reused holder would otherwise keep it.
            if (position == 1) {
                viewHolder.layout.setBackgroundResource(R.mipmap.image_yinying);
            } else {
                viewHolder.layout.setBackgroundResource(0);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            // The header needs three items. With one or two items getItemCount still returns 1, so
            // the header is bound and a short toast is shown in place of names and pictures.
            if (items != null && items.size() >= 3) {
                DanceRankEntity.DanceRankItem item = items.get(0);
                header.firstNameView.setText(item.group_name);
                // The first-place picture is requested at width 116, the second and third at 76,
                // and list rows at 42.
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.group_pic, 116), header.mainIconView);
                item = items.get(1);
                header.secondNameView.setText(item.group_name);
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.group_pic, 76), header.secondIconView);
                item = items.get(2);
                header.thirdNameView.setText(item.group_name);
                ImageLoader.loadCircle(context, ImageUrlUtils.appendScaledWidth(item.group_pic, 76), header.thirdIconView);
            } else {
                ToastUtils.showShortToast(context, "暂无排名哟~");
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The count is items.size() - 2, and at least 1 once there is an item, so the header shows:
     * one header for the first three, plus one row per later item. 5 items give 3 positions.
     */
    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? Math.max(items.size() - 2, 1) : 0;// 前三名共用一个头部
    }

    /**
     * Finds all of its views once, when RecyclerView creates the holder, so binds only set values.
     */
    class RankItemViewHolder extends RecyclerView.ViewHolder {
        public TextView rankCountView;
        public ImageView iconView;
        public TextView nameView;
        public TextView playerCountView;//人数
        public TextView likeCountView;// 喜欢数量
        public LinearLayout layout;

        public RankItemViewHolder(View view) {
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
     * Field initializers run after super(view) has stored itemView, so these lookups see the
     * inflated header layout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
         * The holder handles clicks on all three podium areas itself and tells them apart by view
         * id in onClick.
         */
        public HeaderViewHolder(View view) {
            super(view);
            firstItemLayout.setOnClickListener(this);
            secondItemLayout.setOnClickListener(this);
            thirdItemLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Same three-item rule as the bind step: without three items the header shows no
            // teams, so a tap does nothing.
            if (items == null || items.size() < 3) {
                return;
            }
            switch (view.getId()) {

                // Each area maps to a fixed index, 0, 1 or 2, and passes that team's group_id and
                // nickname as extras.
                case R.id.rl_view:
                    DanceRankEntity.DanceRankItem item_0 = items.get(0);
                    context.startActivity(new Intent(context, DanceTeamInfoActivity.class)
                            .putExtra("group_id", item_0.group_id).putExtra("nickname", item_0.nickname));
                    Logger.d("RankDanceAdapter", "rl_view=>" + item_0.group_id);
                    break;
                case R.id.rl_view1:
                    DanceRankEntity.DanceRankItem item_1 = items.get(1);
                    context.startActivity(new Intent(context, DanceTeamInfoActivity.class)
                            .putExtra("group_id", item_1.group_id).putExtra("nickname", item_1.nickname));
                    Logger.d("RankDanceAdapter", "rl_view1=>" + item_1.group_id);
                    break;
                case R.id.rl_view2:
                    DanceRankEntity.DanceRankItem item_2 = items.get(2);
                    context.startActivity(new Intent(context, DanceTeamInfoActivity.class)
                            .putExtra("group_id", item_2.group_id).putExtra("nickname", item_2.nickname));
                    Logger.d("RankDanceAdapter", "rl_view2=>" + item_2.group_id);
                    break;
                default:
                    break;
            }
        }
    }

}
