/*
 * List adapter for dance-circle message rows, with an optional loading footer after the last
 * message. setDatas supplies the list and triggers a redraw. getCount and getItemViewType decide,
 * from the list size and the footer flag, which rows are messages. getView inflates or recycles a
 * view for each row type and binds the message's preview, like state, avatar, time and nickname.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichTextView;

import java.util.List;

public class CircleMsgAdapter extends BaseAdapter {


    /**
     * Null until setDatas is called. The list is held by reference, so changes made through
     * getDatas appear on the next redraw.
     */
    private List<CircleMessage> datas;

    private final int VIEW_TYPE_MSG = 0;
    private final int VIEW_TYPE_FOOTER = 1;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Adds one extra footer row after the messages. setHasFooter does not redraw, so the change
     * shows only after the next notify, such as one from setDatas.
     */
    private boolean hasFooter;

    public CircleMsgAdapter(Context _context) {
        mContext = _context;
        mInflater = LayoutInflater.from(_context);
    }


    /**
     * For example, 5 messages with a footer give 6 rows; a null list with a footer gives 1 row,
     * and without a footer gives 0.
     */
    @Override
    public int getCount() {
        if (datas != null) {
            if (hasFooter) {
                return datas.size() + 1;
            }
            return datas.size();
        }
        return hasFooter ? 1 : 0;
    }

    public List<CircleMessage> getDatas() {
        return datas;
    }


    /**
     * Items are never looked up by position, so this returns null and getItemId always returns 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Any position at or beyond the list size is the footer. For example, with 5 messages,
     * position 5 is the footer. When the list is null, every position is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (datas != null && position < datas.size()) {
            return VIEW_TYPE_MSG;
        }
        return VIEW_TYPE_FOOTER;
    }


    /**
     * Two types make the ListView recycle message rows and footer rows separately, so a reused
     * convertView always matches the requested type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only message rows get a holder, stored as the view tag. Footer views carry no tag and
        // need no binding.
        CircleMsgHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == VIEW_TYPE_MSG) {
                holder = new CircleMsgHolder();
                convertView = mInflater.inflate(R.layout.item_circle_lv_msg, null);
                holder.riv_head = (RoundedImageView) convertView.findViewById(R.id.riv_friend_head);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_message_nickname);
                holder.srtv_comment_content = (StaticRichTextView) convertView.findViewById(R.id.srtv_message_comment_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
                holder.srtv_dynamic_content = (StaticRichTextView) convertView.findViewById(R.id.srtv_message_dynamic_content);
                holder.iv_dianzan_xin = (ImageView) convertView.findViewById(R.id.iv_dianzan_xin);
                holder.iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
                holder.iv_video_flag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.item_circle_lv_msg_footer, null);
            }

        } else {
            // This cast is valid because recycling by view type guarantees the view was inflated
            // as a message row.
            if (type == VIEW_TYPE_MSG) {
                holder = (CircleMsgHolder) convertView.getTag();
            }

        }

        if (type == VIEW_TYPE_MSG) {
            CircleMessage msg = datas.get(position);
            // The right-side preview prefers the video thumbnail, then the picture, then the text.
            // For example, a message with both video_img and pic shows the video image with the
            // play flag and hides the text.
            if (!TextUtils.isEmpty(msg.video_img)) {
                holder.iv_right_pic.setVisibility(View.VISIBLE);
                holder.iv_video_flag.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(msg.video_img, holder.iv_right_pic, MyApplication.getInstance().getDanceCircleImageOptions());
                holder.srtv_dynamic_content.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(msg.pic)) {
                holder.iv_right_pic.setVisibility(View.VISIBLE);
                holder.iv_video_flag.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(msg.pic, holder.iv_right_pic, MyApplication.getInstance().getDanceCircleImageOptions());
                holder.srtv_dynamic_content.setVisibility(View.GONE);
            } else {
                holder.iv_right_pic.setVisibility(View.GONE);
                holder.iv_video_flag.setVisibility(View.GONE);
                holder.srtv_dynamic_content.setVisibility(View.VISIBLE);
                holder.srtv_dynamic_content.setText(FaceUtils.replaceTagsWithFaceText(msg.dynamic_content));
            }
            // A message with like above 0 shows the heart icon in place of the comment text;
            // otherwise the comment text is shown with emoji tags turned into faces.
            if (msg.like > 0) {
                holder.iv_dianzan_xin.setVisibility(View.VISIBLE);
                holder.srtv_comment_content.setVisibility(View.GONE);
            } else {
                holder.iv_dianzan_xin.setVisibility(View.GONE);
                holder.srtv_comment_content.setVisibility(View.VISIBLE);
                holder.srtv_comment_content.setText(FaceUtils.replaceTagsWithFaceText(msg.comment_content));
            }
            // The default head is set first, so a recycled row never keeps the previous message's
            // avatar when this one has none.
            holder.riv_head.setImageResource(R.drawable.head);
            if(!TextUtils.isEmpty(msg.avatar)){
                ImageLoader.getInstance().displayImage(msg.avatar, holder.riv_head  , MyApplication.getInstance().getHeadOptions());
            }

            // A time that fails to format leaves the time text empty, and the nickname is still set.
            try {
                holder.tv_time.setText(DateUtil.getDanceCircleShowTime(msg.time));
            } catch (Exception e) {
                holder.tv_time.setText("");
            }
            holder.tv_nickname.setText(msg.nickname);
        }
        return convertView;
    }


    /**
     * Replaces the whole list and redraws at once, which also applies any pending footer change.
     */
    public void setDatas(List<CircleMessage> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * Caches a message row's child views so recycled rows skip the findViewById calls.
     */
    static class CircleMsgHolder {
        RoundedImageView riv_head;
        TextView tv_nickname;
        StaticRichTextView srtv_comment_content;
        TextView tv_time;
        StaticRichTextView srtv_dynamic_content;
        ImageView iv_dianzan_xin;
        ImageView iv_right_pic;
        ImageView iv_video_flag;
    }

}
