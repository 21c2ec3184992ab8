/*
 * Shows team search results, each row with the team picture, its name with the search text
 * highlighted, and either a disabled status label or an apply button. Rows whose group_status is 1
 * or 2 use the status layout, and any other status uses the operate layout. Tapping the apply
 * button sends a member-add request for the logged-in user's uid to that group.
 * ClickStatusCallBack then updates the tapped item's group_status and refreshes the list, so its
 * row moves to the status layout. setSearchText should be called before the list is drawn, because
 * highlighting reads it at bind time.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.SearchTeamActivity;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class DanceTeamListAdapter extends BaseAdapter {

    private static final String TAG = "DanceTeamListAdapter";

    /**
     * The two view types must stay 0 and 1 because getViewTypeCount returns 2.
     */
    private static final int view_type_status = 0;

    private static final int view_type_operate = 1;

    private String searchText;

    private List<SearchTeamEntity.SearchTeamItem> datas;

    Context context;

    private LayoutInflater mInflater;

    /**
     * A single listener serves every apply button and learns which item was tapped from the
     * button's tag, set in getView.
     */
    ApplyClickListener listener;

    public DanceTeamListAdapter(List<SearchTeamEntity.SearchTeamItem> datas, Context context) {
        this.datas = datas;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        listener = new ApplyClickListener(this);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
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
        int type = view_type_status;
        SearchTeamEntity.SearchTeamItem searchItem = datas.get(position);
        // Status 1 and 2 both map to the status layout, and any other value, such as 0, maps to
        // the operate layout.
        if (searchItem.group_status == 1) {
            type = view_type_status;
        } else if (searchItem.group_status == 2) {
            type = view_type_status;
        } else {
            type = view_type_operate;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        TextView tv_status = null;
        TextView tv_operate = null;
        if (convertView == null) {
            switch (type) {
                case view_type_status:
                    // The click listener is attached only when an operate row is inflated.
                    // Recycled operate rows keep it because each type recycles only its own views.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.search_dance_team_item_status, null);
                    break;
                case view_type_operate:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.search_dance_team_item_operate, null);
                    tv_operate = ViewCache.findViewCached(convertView, R.id.tv_operate);
                    tv_operate.setOnClickListener(listener);

                    break;
            }

        }

        ImageView ivAvatar = ViewCache.findViewCached(convertView, R.id.iv_avatar);
        TextView tvNickName = ViewCache.findViewCached(convertView, R.id.tv_name);
        if (type == view_type_status) {
            tv_status = ViewCache.findViewCached(convertView, R.id.tv_status);
        }
        // Looked up again here because for a recycled view the inflation branch above is skipped.
        if (type == view_type_operate) {
            tv_operate = ViewCache.findViewCached(convertView, R.id.tv_operate);
        }
        SearchTeamEntity.SearchTeamItem entity = datas.get(position);

        ImageLoader.getInstance().displayImage(entity.group_pic, ivAvatar,
                MyApplication.getInstance().getHeadOptions());
        CharSequence sequence = DeviceUtils.highlightText(entity.group_name, searchText);
        tvNickName.setText(sequence);

        // tv_status is null for operate rows.
        if (tv_status != null) {
            // Status rows only exist for status 1 or 2, so one of these branches always sets the
            // label.
            if (entity.group_status == 2) {
                tv_status.setText(STATUS_JOINED);
                tv_status.setEnabled(false);
            } else if (entity.group_status == 1) {
                tv_status.setText(STATUS_INVITED);
                tv_status.setEnabled(false);
            }
        }

        if (tv_operate != null) {
            tv_operate.setText(OPER_DESC_INVITE);
            // The tag is reset on every bind so a recycled button always carries the item it now
            // shows.
            tv_operate.setTag(entity);
        }

        return convertView;
    }

    class ApplyClickListener implements View.OnClickListener {
        final DanceTeamListAdapter adapter;

        ApplyClickListener(DanceTeamListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            SearchTeamEntity.SearchTeamItem entity = (SearchTeamEntity.SearchTeamItem) v.getTag();
            TextView tv = (TextView) v;
            String operDesc = tv.getText().toString();
            // The request is sent only when the button's text equals the apply label, which
            // getView sets on every operate row.
            if (OPER_DESC_INVITE.equals(operDesc)) {
                // apply to join the team with the current user
                ArrayList<String> uids = new ArrayList<>();
                // The list holds only the current user's uid, read from SPEngine's stored user
                // info.
                String uid = SPEngine.getSPEngine().getUserInfo().getUid();
                uids.add(uid);

                // The callback keeps the tapped item so the server reply updates that item rather
                // than whatever row now shows it.
                ClickStatusCallBack callBack = new ClickStatusCallBack(this.adapter, entity);
                RequestFactory.getInstance().getSocialEngine()
                        .requestMemberAdd(callBack, uids, entity.group_id, null);

            }

        }

    }

    public void setDatas(List<SearchTeamEntity.SearchTeamItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * These labels both set the button and status text and are compared against the tapped
     * button's text, so changing one affects both uses.
     */
    final String OPER_DESC_INVITE = "申请加入";

    final String STATUS_INVITED = "已经申请";

    final String STATUS_JOINED = "已经加入";

    class ClickStatusCallBack implements OnRequestCallBack {

        private SearchTeamEntity.SearchTeamItem item;

        final DanceTeamListAdapter adapter;

        public ClickStatusCallBack(DanceTeamListAdapter adapter, SearchTeamEntity.SearchTeamItem item) {
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On failure the item is left unchanged, so its apply button stays and can be tapped
            // again.
            ToastUtils.showLongToast(adapter.context, R.string.net_err);
        }

        @Override
        public void onSuccess(int msgType, String msg, Object object) {
            Logger.d(TAG, "item:" + OPER_DESC_INVITE + "==>" + msg);

            // A null result changes nothing and shows no toast.
            if (object != null) {
                BaseEntity response = (BaseEntity) object;
                // Success or code "7" both count as applied. The group is recorded through
                // SearchTeamActivity.addInvite, and status 1 makes the next bind show the
                // STATUS_INVITED label.
                if (response.isSuccess() || "7".equals(response.code)) {
                    ToastUtils.showShortToast(adapter.context, "已申请成功，请等待教练同意");
                    SearchTeamActivity.addInvite(item.group_id);
                    item.group_status = 1;
                    adapter.notifyDataSetChanged();
                } else {
                    // Other replies show the server's msg, and code "6" then also reaches the
                    // check below.
                    ToastUtils.showLongToast(adapter.context, response.msg);
                }
                // Code "6" marks this item as joined and refreshes so its own row shows the label.
                if ("6".equals(response.code)) {
                    item.group_status = 2;
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

}
