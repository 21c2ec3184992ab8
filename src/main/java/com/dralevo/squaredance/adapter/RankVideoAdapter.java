/*
 * Feeds a RecyclerView with a ranking of videos, using one row layout for every item.
 * onBindViewHolder fills in the cover, the name and an optional coach line, and wires a tap that
 * opens VideoPlayerActivity with the item's video_id. bindRank then styles the row by position:
 * the first three rows get a medal image and a red title, and the rest show their 1-based number
 * in black. Each branch sets every view it touches, because a recycled row may carry another
 * position's styling.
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
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.entity.RankVideoEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.List;

public class RankVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<RankVideoEntity.RankVideoItem> items;
	private LayoutInflater inflater;
	private Context context;

	public RankVideoAdapter(Context context, List<RankVideoEntity.RankVideoItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Only one view type exists, so onCreateViewHolder's switch always reaches VIEW_TYPE_ITEM.
		return VIEW_TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Logger.d("onCreateViewHolder", "onCreateViewHolder viewType = " + viewType + "  ZBPlayBackAdapter");
		// Stays null for any view type other than VIEW_TYPE_ITEM.
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case VIEW_TYPE_ITEM:
				// Inflating against the parent without attaching gives the row the parent's layout
				// params and leaves attaching to RecyclerView.
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_video_item, parent, false);
				holder = new RankVideoViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof RankVideoViewHolder) {
			final RankVideoEntity.RankVideoItem item = items.get(position);
			RankVideoViewHolder rankHolder = (RankVideoViewHolder) holder;

			Logger.d("ZBPlayBackAdapter", "视频list.size=>" + items.size());

			//设置微课封面
			int width = 133;
			String url = ImageUrlUtils.appendScaledWidth(item.pic_path, width);
			ImageLoader.loadDefault(context, url, rankHolder.icon);
			//视频名
			rankHolder.nameText.setText(item.video_name);

			// TextUtils.isEmpty treats null as empty, so a missing coach name hides the line.
			// Visibility is set both ways because rows are recycled.
			if (!TextUtils.isEmpty(item.coach_name)) {
				rankHolder.coachText.setVisibility(View.VISIBLE);
				rankHolder.coachText.setText("教练:" + item.coach_name);
			} else {
				rankHolder.coachText.setVisibility(View.GONE);
			}

			// A fresh listener per bind captures this bind's item and position, not those of the
			// row's earlier use.
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.d("ZBPlayBackAdapter", "item_pos=>" + position);
					context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
				}
			};
			rankHolder.container.setOnClickListener(onClickListener);
			bindRank(position, rankHolder);
		}
	}

	private void bindRank(int position, RankVideoViewHolder rankHolder) {
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.d_12dp);

		// Both rank views are hidden first, so a recycled row shows only the one chosen below.
		rankHolder.rankIcon.setVisibility(View.GONE);
		rankHolder.rankNumberText.setVisibility(View.GONE);

		// Positions 0, 1 and 2 map to the rank1, rank2 and rank3 images respectively.
		if (position == 0) {
			rankHolder.rankIcon.setVisibility(View.VISIBLE);
			rankHolder.rankIcon.setImageResource(R.mipmap.rank1);
			rankHolder.nameText.setTextColor(context.getResources().getColor(R.color.rank_red1));
			ViewUtils.setMargins(rankHolder.icon, margin, margin, margin, 0);
			ViewUtils.setMargins(rankHolder.rectangle, margin, margin, margin, 0);
		} else if (position == 1) {
			rankHolder.rankIcon.setVisibility(View.VISIBLE);
			rankHolder.rankIcon.setImageResource(R.mipmap.rank2);
			rankHolder.nameText.setTextColor(context.getResources().getColor(R.color.rank_red1));
			ViewUtils.setMargins(rankHolder.icon, margin, margin, margin, 0);
			ViewUtils.setMargins(rankHolder.rectangle, margin, margin, margin, 0);
		} else if (position == 2) {
			rankHolder.rankIcon.setVisibility(View.VISIBLE);
			rankHolder.rankIcon.setImageResource(R.mipmap.rank3);
			rankHolder.nameText.setTextColor(context.getResources().getColor(R.color.rank_red1));
			ViewUtils.setMargins(rankHolder.icon, margin, margin, margin, 0);
			ViewUtils.setMargins(rankHolder.rectangle, margin, margin, margin, 0);
		} else {
			rankHolder.rankNumberText.setVisibility(View.VISIBLE);
			// The empty-string concatenation turns the int into text; position 3 shows "4".
			rankHolder.rankNumberText.setText("" + (position + 1));
			// Black is set explicitly to undo the red title left on a recycled top-three row.
			rankHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
			ViewUtils.setMargins(rankHolder.icon, margin, margin, margin, 0);
			ViewUtils.setMargins(rankHolder.rectangle, margin, margin, margin, 0);
			// The number text gets left and top margins only.
			ViewUtils.setMargins(rankHolder.rankNumberText, margin, margin, 0, 0);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	private class RankVideoViewHolder extends RecyclerView.ViewHolder {
		//课程封面
		public ImageView icon;
		public ImageView rectangle;
		//视频名称
		public TextView nameText;
		//教练名称
		public TextView coachText;
		public TextView playCountText;
		public TextView likeCountText;

		//点击整个item
		public RelativeLayout container;

		public TextView rankNumberText;

		public ImageView rankIcon;

		public RankVideoViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			rectangle = (ImageView) itemView.findViewById(R.id.iv_rectangle);
			nameText = (TextView) itemView.findViewById(R.id.tv_dance_name);
			coachText = (TextView) itemView.findViewById(R.id.tv_lord_name);
			playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
			likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
			container = (RelativeLayout) itemView.findViewById(R.id.ll_view);
			rankNumberText = (TextView) itemView.findViewById(R.id.tv_my_rank);
			rankIcon = (ImageView) itemView.findViewById(R.id.iv_my_rank);
		}
	}


	/**
	 * The single view type used by getItemViewType and onCreateViewHolder.
	 */
	private static final int VIEW_TYPE_ITEM = 0;
}
