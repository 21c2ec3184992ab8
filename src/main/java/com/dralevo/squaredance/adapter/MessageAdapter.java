package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.faceview.FaceUtils;

import java.util.List;

/**
 * Rows are split by adapterType into five view types that share three layouts. Types 0 and 1 use
 * the chat layout, 2 uses the team layout, and 3 and 4 use the news layout.
 */
public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "MessageAdapter";

	private Context context;

	private List<MainMessageList> msgList;

	private DisplayImageOptions options;

	public MessageAdapter(Context context, List<MainMessageList> msg_list) {
		this.context = context;
		this.msgList = msg_list;
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.head_icon_icon).showImageOnFail(R.drawable.head_icon_icon)
				.showImageOnLoading(R.drawable.head_icon_icon).build();
	}

	@Override
	public int getCount() {
		return msgList.size();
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
		// This must equal the number of distinct values getItemViewType returns (0 to 4). The
		// ListView keys recycled views by type, so a convertView handed to getView always came
		// from the same layout.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// The type strings must match exactly. Any other value, a null type, or a failing lookup
		// such as a bad position all fall back to 4.
		try {
			MainMessageList mainMessageList = msgList.get(position);
			String adapterType = mainMessageList.adapterType;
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
			} else {
				return 4;
			}
		} catch (Exception e) {
			return 4;
		}
	}

	/**
	 * The badge is hidden at zero or below and capped for display: 7 shows "7", 150 shows "99+".
	 */
	private void setMsgCount(int msg_count, TextView textView) {
		if (msg_count > 0) {
			textView.setVisibility(View.VISIBLE);
			if (msg_count > 99) {
				textView.setText("99+");
			} else {
				textView.setText(msg_count + "");
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		MainMessageList mainMessageList = msgList.get(position);
		switch (itemViewType) {
		// 群聊 单聊
		case 0:
		// Types 0 and 1 share one layout and differ only in tv_flag, which is shown for type 0
		// alone.
		case 1:
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_chat_item, null);
			}
			ImageView iv_avatar1 = ViewCache.findViewCached(convertView, R.id.iv_avatar);
			TextView tv_nick1 = ViewCache.findViewCached(convertView, R.id.tv_nick);
			TextView tv_notice1 = ViewCache.findViewCached(convertView, R.id.tv_notice);
			TextView msg_count1 = ViewCache.findViewCached(convertView, R.id.msg_count);
			TextView tv_notice_label1 = ViewCache.findViewCached(convertView, R.id.tv_notice_label);
			TextView tv_time1 = ViewCache.findViewCached(convertView, R.id.tv_time);
			TextView tv_flag = ViewCache.findViewCached(convertView, R.id.tv_flag);
			ImageLoader.getInstance().displayImage(mainMessageList.avatar, iv_avatar1, options);
			tv_nick1.setText(mainMessageList.nick);

			// An empty or non-numeric time clears the field, so a recycled row never keeps the
			// previous row's time.
			try {
				if (!StringUtil.isEmpty(mainMessageList.time)) {
					tv_time1.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(mainMessageList.time)));
				} else {
					tv_time1.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
				tv_time1.setText("");
			}
			// A non-empty notice takes precedence over the body and shows its label. Otherwise the
			// body is run through FaceUtils.
			if (!StringUtil.isEmpty(mainMessageList.notice)) {
				tv_notice1.setText(mainMessageList.notice);
				tv_notice_label1.setVisibility(View.VISIBLE);
			} else {
				tv_notice_label1.setVisibility(View.GONE);
				tv_notice1.setText(FaceUtils.replaceTagsWithFaceText(mainMessageList.body));
			}
			setMsgCount(mainMessageList.msg_count, msg_count1);
			if (itemViewType == 0) {
				tv_flag.setVisibility(View.VISIBLE);
			} else {
				tv_flag.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_team_item, null);
			}
			TextView tv_body2 = ViewCache.findViewCached(convertView, R.id.tv_notice);
			TextView msg_count2 = ViewCache.findViewCached(convertView, R.id.msg_count);
			TextView tv_time2 = ViewCache.findViewCached(convertView, R.id.tv_time);
			tv_body2.setText(mainMessageList.body);
			setMsgCount(mainMessageList.msg_count, msg_count2);
			try {
				tv_time2.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(mainMessageList.time)));
			} catch (Exception e) {
			}

			break;
		// 资讯
		case 3:
		// Types 3 and 4 take their icon and title from resources, not from the item.
		case 4:
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_news_item, null);
			}
			ImageView iv_avatar3 = ViewCache.findViewCached(convertView, R.id.iv_avatar);
			TextView tv_nick3 = ViewCache.findViewCached(convertView, R.id.tv_nick);
			TextView tv_body3 = ViewCache.findViewCached(convertView, R.id.tv_notice);
			TextView msg_count3 = ViewCache.findViewCached(convertView, R.id.msg_count);
			TextView tv_time3 = ViewCache.findViewCached(convertView, R.id.tv_time);
			if (itemViewType == 3) {
				iv_avatar3.setImageResource(R.drawable.news_setting_h);
				tv_nick3.setText(context.getString(R.string.message_news_tv_setting));
			} else if (itemViewType == 4) {
				iv_avatar3.setImageResource(R.drawable.news_setting_system);
				tv_nick3.setText(context.getString(R.string.message_news_tv_system));
			}
			tv_body3.setText(mainMessageList.body);
			setMsgCount(mainMessageList.msg_count, msg_count3);
			try {
				tv_time3.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(mainMessageList.time)));
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

		// on_top above zero picks the other background. Both branches set it because recycled rows
		// carry the last one set.
		if (mainMessageList.on_top > 0) {
			convertView.setBackgroundResource(R.drawable.bottom_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_bg);
		}

		return convertView;
	}

}
