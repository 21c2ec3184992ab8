/*
 * Feeds a ListView with circle messages, each row showing the sender's avatar, nickname and time,
 * a right-hand preview (video thumbnail, picture or the post's text) and either a like heart or
 * the comment text, optionally followed by one footer row. getCount and getItemViewType both read
 * the message list and the footer flag, so positions past the end of the list, or any position
 * when the list is null, render the footer layout. setMessages refreshes the view itself, but a
 * change made through setShowFooter shows only after the caller notifies the adapter.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.List;

public class CircleMessageAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views in the item view's tag so recycled rows skip findViewById; only
	 * item rows carry a holder, footer rows have none.
	 */
	static class CircleMessageViewHolder {
		ImageView headImage;
		TextView nicknameText;
		TextView timeText;
		StaticRichTextView commentContent;
		StaticRichTextView dynamicContent;
		ImageView likeIcon;
		ImageView picImage;
		ImageView videoFlag;
	}

	private List<CircleMessage> messages;
	private Context context;
	private boolean showFooter;
	private LayoutInflater inflater;
	private final int viewTypeItem = 0;
	private final int viewTypeFooter = 1;

	public CircleMessageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<CircleMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<CircleMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with 5 messages and the footer on, positions 0 to 4 are items and position 5 is
		// the footer.
		return messages != null && position < messages.size() ? viewTypeItem : viewTypeFooter;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle footer and item views in separate pools, so a
		// convertView always has the layout its position needs.
		return 2;
	}

	@Override
	public int getCount() {
		// Adds one footer slot when showFooter is set, so a null list with the footer on still
		// yields a single row, and zero rows without it.
		return messages != null ? showFooter ? messages.size() + 1 : messages.size() : showFooter ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleMessageViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == viewTypeItem) {
				holder = new CircleMessageViewHolder();
				convertView = inflater.inflate(R.layout.adapter_circle_msg, null);
				holder.headImage = (ImageView) convertView.findViewById(R.id.riv_head);
				holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.commentContent = (StaticRichTextView) convertView.findViewById(R.id.srtv_comment_content);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.dynamicContent = (StaticRichTextView) convertView.findViewById(R.id.srtv_dynamic_content);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_dianzan_xin);
				holder.picImage = (ImageView) convertView.findViewById(R.id.iv_right_pic);
				holder.videoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(R.layout.adapter_circle_msg_footer, null);
				holder = null;
			}
		} else {
			// The recycler hands back a view of the same type, so an item view's tag is always the
			// holder built above.
			holder = type == viewTypeItem ? (CircleMessageViewHolder) convertView.getTag() : null;
		}

		if (type == viewTypeItem) {
			CircleMessage message = messages.get(position);
			// The preview takes the video thumbnail first, then the picture, and shows the post
			// text only when both are empty; each branch sets every view's visibility so a
			// recycled row keeps nothing from its previous message.
			if (!TextUtils.isEmpty(message.video_img)) {
				holder.picImage.setVisibility(View.VISIBLE);
				holder.videoFlag.setVisibility(View.VISIBLE);
				ImageLoader.loadHead(context, message.video_img, holder.picImage);
				holder.dynamicContent.setVisibility(View.GONE);

			} else if (!TextUtils.isEmpty(message.pic)) {
				holder.picImage.setVisibility(View.VISIBLE);
				holder.videoFlag.setVisibility(View.GONE);
				ImageLoader.loadHead(context, message.pic, holder.picImage);
				holder.dynamicContent.setVisibility(View.GONE);
			} else {
				holder.picImage.setVisibility(View.GONE);
				holder.videoFlag.setVisibility(View.GONE);
				holder.dynamicContent.setVisibility(View.VISIBLE);
				holder.dynamicContent.setText(FaceUtils.replaceTagsWithFaceText(message.dynamic_content));
			}
			// A positive like count marks the message as a like, shown as the heart icon in place
			// of the comment text.
			if (message.like > 0) {
				holder.likeIcon.setVisibility(View.VISIBLE);
				holder.commentContent.setVisibility(View.GONE);
			} else {
				holder.likeIcon.setVisibility(View.GONE);
				holder.commentContent.setVisibility(View.VISIBLE);
				holder.commentContent.setText(FaceUtils.replaceTagsWithFaceText(message.comment_content));
			}
			// Reset to the default head before the load so a recycled row does not show the
			// previous user's avatar while loading or when this message has none.
			holder.headImage.setImageResource(R.mipmap.icon_default_head);
			if (!TextUtils.isEmpty(message.avatar)) {
				ImageLoader.loadCircle(context, message.avatar, holder.headImage);
			}
			// A time the formatter rejects leaves the field empty and is reported, so the rest of
			// the row still binds.
			try {
				holder.timeText.setText(DateUtil.getDanceCircleShowTime(message.time));
			} catch (Exception e) {
				holder.timeText.setText("");
				ErrorReporter.report(e);
			}
			holder.nicknameText.setText(message.nickname);
		}

		return convertView;
	}
}
