/*
 * Lists gifts a user has received, with one summary row ahead of them. Position 0 is the summary,
 * showing the total worth in gold (mode 1) or diamonds (mode 2) as given to setWorth. Every later
 * position p shows gifts.get(p - 1). Each of the two row kinds keeps its own holder in the view's
 * tag, and getItemViewType separates the two so a view recycled for one kind is not bound as the
 * other. setWorth does not refresh the list, so new totals appear on the next redraw, for example
 * after setGifts.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.ReceiveGiftEntity;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.ImageLoader;

import java.util.List;

public class ReceiveGiftAdapter extends BaseAdapter {

	private Context context;

	private String goldWorth;
	private String diamondWorth;

	private List gifts;

	private int tipViewType = -1;
	private int giftViewType = 0;

	private int mode;

	public class GiftTipViewHolder {
		TextView sumText;
		TextView descText;
	}

	public class GiftItemViewHolder {
		ImageView avatar;
		ImageView giftPic;
		TextView nameText;
		TextView tipText;
		TextView dateText;
	}

	public ReceiveGiftAdapter(Context context, List gifts, int mode) {
		this.mode = mode;
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the summary row; all others are gift rows.
		return position == 0 ? tipViewType : giftViewType;
	}


	@Override
	public int getCount() {
		// The extra one is the summary row: 3 gifts give 4 rows. A null or empty list gives 0, so
		// the summary never shows alone.
		return (this.gifts != null && this.gifts.size() > 0) ? this.gifts.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup viewGroup) {

		int type = getItemViewType(position);
		if (type == tipViewType) {
			GiftTipViewHolder holder;
			if (contentView == null) {
				holder = new GiftTipViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.item_receive_gift_sum_tip, null);
				holder.sumText = (TextView) contentView.findViewById(R.id.tv_gift_sum);
				holder.descText = (TextView) contentView.findViewById(R.id.tv_desc);
				contentView.setTag(holder);
			} else {
				holder = (GiftTipViewHolder) contentView.getTag();
			}
			// A mode other than 1 or 2 leaves the summary texts unchanged, including text left
			// from a recycled view.
			if (mode == 1) {
				holder.sumText.setText("共收到价值“" + goldWorth + "金币”的礼物");
				holder.descText.setText(context.getResources().getString(R.string.receive_glod_worth_desc));
			} else if (mode == 2) {
				holder.sumText.setText("共收到价值“" + diamondWorth + "钻石”的礼物");
				holder.descText.setText(context.getResources().getString(R.string.receive_diamond_worth_desc));
			}

		} else {
			GiftItemViewHolder holder;
			if (contentView == null) {
				holder = new GiftItemViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.item_list_my_gift, null);
				holder.avatar = (ImageView) contentView.findViewById(R.id.riv_head);
				holder.giftPic = (ImageView) contentView.findViewById(R.id.iv_gift_pic);
				holder.nameText = (TextView) contentView.findViewById(R.id.tv_name);
				holder.tipText = (TextView) contentView.findViewById(R.id.tv_tip_desc);
				holder.dateText = (TextView) contentView.findViewById(R.id.tv_date);
				contentView.setTag(holder);
			} else {
				holder = (GiftItemViewHolder) contentView.getTag();
			}

			// The list is untyped, so each element is cast; position 1 reads index 0.
			final ReceiveGiftEntity.ResDataBean.ListBean gift = (ReceiveGiftEntity.ResDataBean.ListBean) gifts.get(position - 1);

			// Tapping the avatar opens the sender's coach detail page, keyed by the gift's
			// user_id.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startCoachDetail(context, new CoachDetailParams(gift.user_id, null, null));
				}
			});

			ImageLoader.loadCircle(context, gift.avatar_address, holder.avatar);
			ImageLoader.loadCircle(context, gift.gift_pic_path, holder.giftPic);
			holder.nameText.setText(gift.user_name);

			// gift_date must parse as a long; if parsing fails, the date keeps whatever text the
			// recycled holder last had.
			try {
				holder.dateText.setText(me.nereo.multi_image_selector.utils.TimeUtils.timeFormat(Long.parseLong(gift.gift_date), "yyyy.MM.dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Per-gift text uses the same currency as the summary: gold for mode 1, diamonds for
			// mode 2.
			if (mode == 1) {
				holder.tipText.setText("送出价值“" + gift.price + "金币”的" + gift.gift_name);
			} else if (mode == 2) {
				holder.tipText.setText("送出价值“" + gift.price + "钻石”的" + gift.gift_name);
			}

		}
		return contentView;
	}

	public void setGifts(List gifts) {
		// Replaces the list reference and refreshes, which also redraws the summary with the
		// current worth values.
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	public void setWorth(String goldWorth, String diamondWorth) {
		// Only stores the values; nothing redraws until the next notify or layout pass.
		this.goldWorth = goldWorth;
		this.diamondWorth = diamondWorth;
	}
}
