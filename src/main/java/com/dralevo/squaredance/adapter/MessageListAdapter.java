package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.faceview.FaceUtils;

import java.util.List;

/**
 * Main message list mixing group chats, chats, verification requests, news and system notices.
 * Each kind maps to one of five view types.
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private List<MainMessageList> messages;

    /**
     * messages must not be null, because getCount reads its size.
     */
    public MessageListAdapter(Context context, List<MainMessageList> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the number of distinct values getItemViewType returns (0..4), or recycling hands
     * rows the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Strings are compared exactly as spelled, including "ADAPTER_TYPE_GRUOP". A null or unknown
     * adapterType, or any exception, falls back to 4, the system-notice layout.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            String adapterType = messages.get(position).adapterType;
            if ("ADAPTER_TYPE_GRUOP".equals(adapterType)) {
                return 0;
            } else if ("ADAPTER_TYPE_CHAT".equals(adapterType)) {
                return 1;
            } else if ("ADAPTER_TYPE_VERIFICATION".equals(adapterType)) {
                return 2;
            } else if ("ADAPTER_TYPE_NEWS".equals(adapterType)) {
                return 3;
            } else if ("ADAPTER_TYPE_SYSTEM_NEWS".equals(adapterType)) {
                return 4;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        MainMessageList item = messages.get(position);
        // Types 0 and 1 share item_message, and types 3 and 4 share item_message2. Recycling is
        // per type, so a reused view always has the layout its case expects.
        switch (itemViewType) {
            case 0:
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
                }

                ImageView iv_icon = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
                TextView tv_title = (TextView) ViewCache.findViewCached(convertView, R.id.tv_title);
                TextView tv_content = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
                TextView tv_num = (TextView) ViewCache.findViewCached(convertView, R.id.tv_num);
                TextView tv_red_tip = (TextView) ViewCache.findViewCached(convertView, R.id.tv_red_tip);
                TextView tv_time = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);

                TextView tv_team = (TextView) ViewCache.findViewCached(convertView, R.id.tv_team);

                ImageLoader.loadCircle(context, item.avatar, iv_icon);
                tv_title.setText(item.nick);

                // item.time is parsed as a long for relative formatting. An empty or unparsable
                // value leaves the time blank.
                try {
                    if (!StringUtil.isEmpty(item.time)) {
                        tv_time.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.time)));
                    } else {
                        tv_time.setText("");
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                    e.printStackTrace();
                    tv_time.setText("");
                }
                // A non-empty notice replaces the body and shows the red tip. Otherwise the body
                // is shown with its face text converted by FaceUtils.
                if (!StringUtil.isEmpty(item.notice)) {
                    tv_content.setText(item.notice);
                    tv_red_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_red_tip.setVisibility(View.GONE);
                    tv_content.setText(FaceUtils.replaceTagsWithFaceText(item.body));
                }
                setUnreadCount(item.msg_count, tv_num);
                // Only group conversations show the team tag. It is hidden again for chats because
                // the layout is shared.
                if (itemViewType == 0) {
                    tv_team.setVisibility(View.VISIBLE);
                } else {
                    tv_team.setVisibility(View.GONE);
                }
                break;
            case 2://认证申请
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_message3, null);
                }
                TextView tv_content2 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
                TextView tv_num2 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_num);
                TextView tv_time2 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
                tv_content2.setText(item.body);
                setUnreadCount(item.msg_count, tv_num2);
                try {
                    tv_time2.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.time)));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                break;
            case 3:
            case 4:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_message2, null);
                }
                ImageView iv_icon2 = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_icon);
                TextView tv_title2 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_title);
                TextView tv_content3 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_content);
                TextView tv_num3 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_num);
                TextView tv_time3 = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time);
                // For news and system notices, the icon and title come from resources rather than
                // from the item.
                if (itemViewType == 3) {
                    iv_icon2.setImageResource(R.mipmap.icon_zixunhuodong);
                    tv_title2.setText(context.getString(R.string.message_titile_1));
                } else if (itemViewType == 4) {
                    iv_icon2.setImageResource(R.mipmap.icon_xitongxiaoxi);
                    tv_title2.setText(context.getString(R.string.message_titile_3));
                }
                tv_content3.setText(item.body);
                setUnreadCount(item.msg_count, tv_num3);
                try {
                    tv_time3.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.time)));
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                break;
            default:
                break;

        }
        // Set after the switch for every type, so a recycled view loses the pinned background when
        // its new item is not pinned.
        if (item.on_top > 0) {//如果是置顶则以此背景显示
            convertView.setBackgroundResource(R.drawable.selector_item_bg_on_top);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_item_bg);
        }
        return convertView;
    }

    /**
     * Zero or negative hides the badge, and counts above 99 are capped. Example: 150 shows "99+",
     * 42 shows "42".
     */
    private void setUnreadCount(int msg_count, TextView tv_msg_count) {
        if (msg_count > 0) {
            tv_msg_count.setVisibility(View.VISIBLE);
            if (msg_count > 99) {
                tv_msg_count.setText("99+");
            } else {
                tv_msg_count.setText(msg_count + "");
            }
        } else {
            tv_msg_count.setVisibility(View.GONE);
        }
    }
}
