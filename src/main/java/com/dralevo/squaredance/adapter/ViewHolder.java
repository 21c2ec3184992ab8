/*
 * Holds references to the widgets of one post row, from the head image and text fields to the
 * video area, comment list and like list. It also keeps the comment adapter and the like-text
 * formatter with that row.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.LikeListView;
import com.dralevo.view.MultiImageView;

/**
 * viewHolder
 */
class ViewHolder {
    RoundedImageView riv_head;
    TextView tv_nick_name;
    TextView tv_time;
    TextView tv_delete;
    TextView srtv_content;
    TextView tv_like;
    ImageView iv_video;
    TextView tv_comment;
    MyNotScrollListView commentList;
    LinearLayout ll_container;
    LikeListView likeListTv;
    View view_line;
    MultiImageView multiImageView;
    RelativeLayout rl_video;
    //适配器
    public CommentAdapter commentAdapter;
    public LikeTextFormatter likeListAdapter;
}
