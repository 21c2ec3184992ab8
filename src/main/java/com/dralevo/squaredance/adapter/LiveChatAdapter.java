/*
 * Renders live-room chat lines in a ListView, each row showing the sender's nickname, the message
 * text and an optional medal. Views are recycled through convertView, and the child views are
 * found through ViewCache lookups. Every bind therefore sets the name, text, colour, margins and
 * medal visibility again to clear values left by the previous message.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.LiveSendMsgEntity;
import com.dralevo.squaredance.live.controller.LiveMsgDispatcher;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {
    private Context context;
    private List<LiveSendMsgEntity> messages;
    /**
     * Pixel sizes of d_3dp and d_10dp, read once in the constructor.
     */
    private final int verticalMargin;
    private final int horizontalMargin;

    @Override
    public Object getItem(int position) {
        // Returns the same entity as getMessage; the position must be below getCount.
        return getMessage(position);
    }

    public LiveChatAdapter(Context context, List<LiveSendMsgEntity> messages) {
        this.context = context;
        this.messages = messages;
        this.verticalMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_3dp);
        this.horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_10dp);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public LiveSendMsgEntity getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_anchor_chat, null);
        }

        LiveSendMsgEntity message = messages.get(position);
        TextView tv_name = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
        TextView tv_content = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
        ImageView iv_medal = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_medal);

        // Null or empty fields are set to "" so a recycled row does not keep its old text.
        if (!TextUtils.isEmpty(message.nick_name)) {
            tv_name.setText(message.nick_name);
        } else {
            tv_name.setText("");
        }

        if (!TextUtils.isEmpty(message.content)) {
            tv_content.setText(message.content);
        } else {
            tv_content.setText("");
        }

        // The cast expects tv_content to sit in a LinearLayout in item_live_anchor_chat. The same
        // params object is changed and set back on each bind.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_content.getLayoutParams();

        // System messages use the orange colour with no left margin. Other messages get a
        // horizontalMargin left margin, with orange text when user_type is "2" and white text
        // otherwise.
        if(message.isSystemMsg){
            tv_content.setTextColor(Color.parseColor("#FFA019"));
            layoutParams.setMargins(0,verticalMargin,0,verticalMargin);
            tv_content.setLayoutParams(layoutParams);
        }else{
            if("2".equals(message.user_type)){
                tv_content.setTextColor(Color.parseColor("#FFA019"));
            }else{
                tv_content.setTextColor(Color.WHITE);
            }
            layoutParams.setMargins(horizontalMargin,verticalMargin,0,verticalMargin);
            tv_content.setLayoutParams(layoutParams);
        }

        // The medal is hidden when getSubtitleMedalIcon returns zero and shown with that drawable
        // otherwise.
        int medalIcon = LiveMsgDispatcher.getSubtitleMedalIcon(message.rank, message.dv_rank, message.live_user_type);
        if (medalIcon == 0) {
            iv_medal.setVisibility(View.GONE);
        } else {
            iv_medal.setVisibility(View.VISIBLE);
            iv_medal.setImageResource(medalIcon);
        }


        return convertView;
    }
}
