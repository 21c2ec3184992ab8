/*
 * Renders comment rows as one TextView each, holding the commenter's nickname, an optional reply
 * separator and replied-to nickname, then ": " and the comment content. Both nicknames become
 * TaggedClickSpans keyed by user ids that report to mSpanClickListener. A per-row
 * ClickableLinkMovement handles touches on the spans. A tap on the row itself is passed to
 * commentItemClickListener with the row position, but only while the movement reports isEnabled().
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.clickspan.ClickableLinkMovement;
import com.dralevo.squaredance.clickspan.ItemCallback;
import com.dralevo.squaredance.clickspan.TaggedClickSpan;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 until a list is supplied. Both the two-argument
	 * constructor and setDatasource replace it by reference, so later edits to the caller's list
	 * show up after notifyDataSetChanged.
	 */
	private List<CommentItem> datasource = new ArrayList<CommentItem>();
	private ItemCallback mSpanClickListener;
	private Context mContext;
	/**
	 * Set through setCommentClickListener, and it must be set before an enabled row can be tapped,
	 * since onClick calls it directly.
	 */
	ICommentItemClickListener commentItemClickListener;

	public CommentAdapter(Activity context, List<CommentItem> datasource) {
		this(context);
		this.datasource = datasource;
	}

	public CommentAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Spans the whole string with one TaggedClickSpan keyed by a user id. The listener is captured
	 * when the row is bound, so setSpanClickListener must be called before rows are shown.
	 */
	private SpannableString setClickableSpan(String str, String key) {
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new TaggedClickSpan(mSpanClickListener, key), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public int getCount() {

		return datasource.size();
	}

	public List<CommentItem> getDatasource() {
		return datasource;
	}

	@Override
	public Object getItem(int position) {

		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// One ClickableLinkMovement is made per inflated row and reused each time that row is
		// recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_comment, null);
			holder.commentTv = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.circleMovementMethod = new ClickableLinkMovement(
					R.color.colorPressed, R.color.colorPressed);
			holder.circleMovementMethod.setContext(mContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentItem com = datasource.get(position);
		String reNameString = "";
		String nickname = com.nickname;
		String comm_id = com.comm_id;
		// The reply part is used only when to_user_id is non-empty, and if to_nickname is then
		// empty the separator is skipped too. For example, A replying to B with content "hi"
		// yields A, the separator, B, then ": hi", while a plain comment yields "A: hi".
		if (!TextUtils.isEmpty(com.to_user_id)) {
			reNameString = com.to_nickname;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(setClickableSpan(nickname, com.user_id));
		if (!TextUtils.isEmpty(reNameString)) {
			builder.append(" 回复 ");
			builder.append(setClickableSpan(reNameString, com.to_user_id));
		}
		builder.append(": ");
		builder.append(com.faceContent);

		holder.commentTv.setText(builder);
		final ClickableLinkMovement circleMovementMethod = holder.circleMovementMethod;
		holder.commentTv.setMovementMethod(circleMovementMethod);
		holder.commentTv.setTag(circleMovementMethod);
		holder.commentTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row clicks reach commentItemClickListener only when isEnabled() is true.
				if (circleMovementMethod.isEnabled()) {
					// position is captured per bind and the listener is replaced on each bind, so
					// a recycled row reports its current position.
					commentItemClickListener.onItemClick(position);
				}

			}
		});
		return convertView;
	}

	public void setCommentClickListener(
			ICommentItemClickListener commentItemClickListener) {
		this.commentItemClickListener = commentItemClickListener;
	}

	public void setDatasource(List<CommentItem> datasource) {
		// A null list is ignored and the old one kept. No refresh is triggered, so callers must
		// call notifyDataSetChanged themselves.
		if (datasource != null) {
			this.datasource = datasource;
		}
	}

	public void setSpanClickListener(ItemCallback mSpanClickListener) {
		this.mSpanClickListener = mSpanClickListener;
	}

	public static class ViewHolder {
		TextView commentTv;
		ClickableLinkMovement circleMovementMethod;
	}

	public interface ICommentItemClickListener {
		void onItemClick(int position);
	}
}
