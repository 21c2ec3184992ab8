/*
 * Lists pending join applications, each row with name, avatar and pass and refuse buttons. Both
 * buttons share one OperateClickListener, which reads the row position from the button tag, looks
 * up the ApplyItem in datas and sends the decision. ApplyCallBack then removes that entry from
 * datas and redraws. datas and mContext are package-visible so those two helpers can reach them.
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
import com.dralevo.squaredance.entity.ApplyListEntity.ApplyItem;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class InviteTeamMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Shared with OperateClickListener and ApplyCallBack, which index into it and remove entries
     * from it.
     */
    List<ApplyItem> datas;

    private OperateClickListener operateClickListener;


    public InviteTeamMemberAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        operateClickListener = new OperateClickListener(this);
        mContext = context;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    public List<ApplyItem> getDatas() {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView applyTv = null, refuseTv = null;

        ApplyItem item = datas.get(position);

        Logger.d("convertView:" + convertView);
        // Listeners are set only on fresh inflation; recycled rows keep those attached when they
        // were created.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_invite_teammember, null);

            applyTv = ViewCache.findViewCached(convertView, R.id.tv_pass);
            refuseTv = ViewCache.findViewCached(convertView, R.id.tv_refuse);

            applyTv.setOnClickListener(operateClickListener);
            refuseTv.setOnClickListener(operateClickListener);
        }

        TextView nameTv = ViewCache.findViewCached(convertView, R.id.tv_name);
        // For a recycled row the buttons were not looked up above, so they are fetched here.
        if (applyTv == null)
            applyTv = ViewCache.findViewCached(convertView, R.id.tv_pass);
        if (refuseTv == null)
            refuseTv = ViewCache.findViewCached(convertView, R.id.tv_refuse);

        // Tags hold the current position and are reset on each bind, so after ApplyCallBack
        // removes an entry and notifies, rows carry the shifted positions.
        applyTv.setTag(position);
        refuseTv.setTag(position);

        nameTv.setText(item.nick_name);
        RoundedImageView iconIv = ViewCache.findViewCached(convertView, R.id.iv_icon);
        ImageLoader.getInstance().displayImage(UrlUtils.parseMyUrl(item.avatar_address), iconIv, MyApplication.getInstance().getHeadOptions());

        return convertView;
    }

    public void setDatas(List<ApplyItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
}
