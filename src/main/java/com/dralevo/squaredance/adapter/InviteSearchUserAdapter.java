/*
 * Shows searched users as rows, choosing a layout per row from group_status: users already invited
 * (1) or joined (2) get a read-only status label, and all others get an invite button. Every
 * invite button shares one ApplyClickListener, which reads the bound SearchUserItem from the
 * button's tag and uses groupId to send the request. InviteCallback then flips the item to invited
 * and redraws. Callers supply rows with setDatas and the target group with setGroupId.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.roundedimageview.RoundedImageView;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.SearchUserListEntity.SearchUserItem;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

/**
 * 邀请 搜索后的用户
 */
public class InviteSearchUserAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SearchUserItem> datas;

    private static final int VIEW_TYPE_STATUS = 0;
    private static final int VIEW_TYPE_OPERATE = 1;

    /**
     * One listener instance reused by every row's invite button; the row's item travels in the
     * view tag rather than in the listener.
     */
    ApplyClickListener applyClickListener;

    String groupId;

    /**
     * Status and button labels; OPER_DESC_INVITE is also compared with the tapped button's text in
     * ApplyClickListener, so changing it changes both display and click handling.
     */
    final String STATUS_JOINED = "已加入";
    final String STATUS_INVITED = "已邀请";
    final String OPER_DESC_INVITE = "邀请";

    Context context;

    public InviteSearchUserAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        applyClickListener = new ApplyClickListener(this);
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    public List<SearchUserItem> getDatas() {
        return datas;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any group_status other than 1 or 2, such as 0, yields the operate type with an invite
        // button.
        SearchUserItem item = datas.get(position);
        if (item.group_status == 1) {//已邀请
            return VIEW_TYPE_STATUS;
        } else if (item.group_status == 2) {//已加入
            return VIEW_TYPE_STATUS;
        }
        return VIEW_TYPE_OPERATE;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView hand back only a recycled row of the same layout, so the
        // lookups in getView find the views they expect.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView operTv = null, statusTv = null;
        int viewType = getItemViewType(position);
        // The click listener is attached only when a button row is first inflated; a recycled
        // button row keeps the one attached then.
        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_STATUS:
                    convertView = mInflater.inflate(R.layout.lv_item_searchuser_status, null);
                    break;
                case VIEW_TYPE_OPERATE:
                    convertView = mInflater.inflate(R.layout.lv_item_searchuser_applyinvite, null);
                    operTv = ViewCache.findViewCached(convertView, R.id.tv_oper);
                    operTv.setOnClickListener(applyClickListener);
                    break;
            }
        }

        RoundedImageView icon = ViewCache.findViewCached(convertView, R.id.iv_icon);
        TextView nameTv = ViewCache.findViewCached(convertView, R.id.tv_name);
        if (viewType == VIEW_TYPE_STATUS) {
            statusTv = ViewCache.findViewCached(convertView, R.id.tv_status);
        }
        // On a recycled button row operTv is still null at this point, so it is looked up here.
        if (operTv == null && viewType == VIEW_TYPE_OPERATE) {
            operTv = ViewCache.findViewCached(convertView, R.id.tv_oper);
        }

        SearchUserItem item = datas.get(position);

        nameTv.setText(item.nick_name);
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(item.avatar_address), icon, MyApplication.getInstance().getHeadOptions());

        // statusTv is non-null only for status rows, which by getItemViewType always have
        // group_status 1 or 2.
        if (statusTv != null) {
            if (item.group_status == 2) {//已加入
                statusTv.setText(STATUS_JOINED);
            } else if (item.group_status == 1) {//已邀请
                statusTv.setText(STATUS_INVITED);
            }
        }
        if (operTv != null) {
            operTv.setText(OPER_DESC_INVITE);
            // The tag is rebound on every call, so after recycling the button refers to the item
            // it now shows.
            operTv.setTag(item);
        }
        return convertView;
    }

    public void setDatas(List<SearchUserItem> datas) {
        // The list is held by reference; InviteCallback changes its items in place before
        // notifying.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
