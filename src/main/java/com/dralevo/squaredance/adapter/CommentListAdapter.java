/*
 * Shows at most the newest six comments of one post as single clickable lines, plus a "view all N
 * comments" row when there are more. offset is the index of the first shown comment, so row
 * position p shows comments[offset + p]; updateOffset recomputes it in setComments and in every
 * notifyDataSetChanged, which keeps it right when the list is changed in place. User names become
 * spans tied to the span callback, and each comment line carries its indexes as tags for the item
 * click listener set from outside.
 */
package com.dralevo.squaredance.adapter;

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
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏超出个数的评论
 */
public class CommentListAdapter extends BaseAdapter {

    /**
     * Each recycled comment row keeps its own movement method, which is also stored as the text
     * view's plain tag.
     */
    public static class CommentViewHolder {
        TextView contentText;
        // User Name 可点击
        ClickableLinkMovement movement;
    }

    private List<CommentItem> comments = new ArrayList<>();
    private Context context;
    private int offset;

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    String contentId;
    int groupPosition;
    /**
     * Also the position of the "view all" row, since that row sits right after the visible
     * comments.
     */
    final int maxVisible = 6;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    private ItemCallback spanCallback;

    public void setComments(List<CommentItem> comments) {
        // A null list is ignored, and the previous comments and offset stay.
        if (comments != null) {
            this.comments = comments;
            updateOffset();
        }
    }

    private void updateOffset() {
        int size = comments.size();
        // Example: 10 comments give offset 4, so the rows show comments 4 to 9 and the first four
        // are hidden; 6 or fewer give offset 0.
        if (size > maxVisible) {
            offset = size - maxVisible;
        } else {
            offset = 0;
        }
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed first so getCount and getView use the offset for the current list size.
        updateOffset();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = comments.size();
        // Example: 10 comments give 7 rows, six comments plus the "view all" row at position 6;
        // exactly 6 comments give 6 rows and no such row.
        return size > maxVisible ? maxVisible + 1 : size;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 6 exists only when there are more than six comments, so type 1 is always the
        // "view all" row.
        return position == maxVisible ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            CommentViewHolder holder;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = View.inflate(context, R.layout.adapter_item_comment, null);
                holder.contentText = (TextView) convertView.findViewById(R.id.commentTv);
                holder.movement = new ClickableLinkMovement(R.color.color_comment_press, R.color.color_comment_press);
                holder.movement.setContext(context);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            CommentItem item = comments.get(offset + position);
            String nickname = item.nickname;
            String comm_id = item.comm_id;
            String toName = "";
            if (!TextUtils.isEmpty(item.to_user_id)) {
                toName = item.to_nickname;
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Builds "name 回复 target: content", dropping the reply part when there is no target
            // name; faceContent is appended unchanged.
            ssb.append(buildUserSpan(nickname, item.user_id));
            if (!TextUtils.isEmpty(toName)) {
                ssb.append(" 回复 ");
                ssb.append(buildUserSpan(toName, item.to_user_id));
            }
            ssb.append(": ");
            ssb.append(item.faceContent);
            holder.contentText.setText(ssb);
            holder.contentText.setMovementMethod(holder.movement);
            holder.contentText.setTag(holder.movement);
            // tag_first holds the comment's index in the full list, tag_second the group position
            // and tag_third the offset, for itemClickListener to read; e.g. row 2 with offset 4
            // stores 6.
            holder.contentText.setTag(R.id.tag_first, offset + position);
            holder.contentText.setTag(R.id.tag_second, groupPosition);
            holder.contentText.setTag(R.id.tag_third, offset);
            holder.contentText.setOnClickListener(itemClickListener);
        } else {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_item_comment2, null);
            }
            TextView allCommentText = (TextView) ViewCache.findViewCached(convertView, R.id.to_all_comment);
            // Counts every comment, hidden ones included; contentId is stored as the tag for
            // moreClickListener.
            allCommentText.setText("查看全部" + comments.size() + "条评论");
            allCommentText.setTag(R.id.tag_first, contentId);
            allCommentText.setOnClickListener(moreClickListener);
        }
        return convertView;
    }

    View.OnClickListener itemClickListener;
    View.OnClickListener moreClickListener;

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Spans are built during getView, so rows bound before this call keep the callback they were
     * built with.
     */
    public void setSpanCallback(ItemCallback spanCallback) {
        this.spanCallback = spanCallback;
    }

    //生成代表用户的span
    private SpannableString buildUserSpan(String username, final String userId) {
        SpannableString ss = new SpannableString(username);
        ss.setSpan(new TaggedClickSpan(spanCallback, userId), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Stored in each row's tag at bind time, so it needs to be set before the rows are bound.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
