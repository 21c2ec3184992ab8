/*
 * Renders chat search results: each row shows an avatar, a nickname, a message body and a
 * formatted time, and the nickname and body have the current keyword colored. setKeyword only
 * stores the keyword, so the caller must refresh the list before the new highlighting shows.
 * initHolder caches the four views once per holder, and bindHolder fills them for each position.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.ChatMessageSearch;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;

import java.util.List;

public class ChatMessageSearchAdapter extends BaseListAdapter<ChatMessageSearch> {

    private String keyword;

    /**
     * Fully opaque ARGB color applied to the matched keyword.
     */
    int highlightColor = 0xFF84AA47;

    public ChatMessageSearchAdapter(Context context, List<ChatMessageSearch> dataSet) {
        super(context, dataSet, R.layout.adapter_chat_message_search);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void initHolder(CommonViewHolder holder) {
        holder.cacheView(R.id.riv_head);
        holder.cacheView(R.id.tv_nick_name);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.srtv_content);
    }

    @Override
    public void bindHolder(CommonViewHolder holder, int position) {
        ChatMessageSearch data = getItem(position);

        // A null or empty avatar shows the bundled default head and starts no image load.
        if (TextUtils.isEmpty(data.avatar)) {
            holder.findImageView(R.id.riv_head).setImageResource(R.mipmap.icon_default_head);
        } else {
            ImageLoader.loadCircle(context, data.avatar, holder.findImageView(R.id.riv_head));
        }

        holder.findTextView(R.id.tv_nick_name).setText(highlightText(data.nick));

        // faceContent, not a plain body field, supplies the highlighted message text.
        holder.findTextView(R.id.srtv_content).setText(highlightText(data.faceContent));

        // A formatting failure is reported and clears the time text.
        try {
            holder.findTextView(R.id.tv_time).setText(DateUtil.getDanceCircleShowTime(data.time));
        } catch (Exception e) {
            holder.findTextView(R.id.tv_time).setText("");
            ErrorReporter.report(e);
        }

    }

    /**
     * Colors only the first, case-sensitive match of the keyword. For example, keyword "dance" in
     * "square dance" gives start 7 and stop 12. Null text becomes empty, and a null or empty
     * keyword, or no match, returns the text uncolored.
     */
    SpannableString highlightText(String text) {
        if (text == null) {
            text = "";
        }

        SpannableString content = new SpannableString(text);

        if (keyword != null && keyword.length() > 0) {
            int startIndex = text.indexOf(keyword);
            int stopIndex = startIndex + keyword.length();
            if (startIndex >= 0) {
                content.setSpan(new ForegroundColorSpan(highlightColor), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return content;
    }
}
