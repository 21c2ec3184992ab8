/*
 * Shows searched dance teams in two kinds of row: a status row for teams already applied to or
 * joined, and a row with a join button for the rest. The kind is chosen from group_status so each
 * recycled view matches its layout. The join button sends a membership request for the signed-in
 * user and shows a progress dialog until JoinCallback answers. The callback dismisses the dialog,
 * reports the result by toast and updates the item's status, after which notifyDataSetChanged
 * moves the row to the status layout. A keyword set through setKeyword is highlighted in each team
 * name.
 */
package com.dralevo.squaredance.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.SearchTeamActivity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamProgressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<SearchTeamEntity.SearchTeamItem> items;

    /**
     * Progress dialog shown when a join request starts; both callback paths dismiss it if it is
     * present.
     */
    private Dialog progressDialog;

    final String labelApply = "申请加入";
    final String labelApplied = "已经申请";
    final String labelJoined = "已经加入";

    /**
     * Created once in the constructor and shared by all join buttons; the target item travels in
     * each button's tag.
     */
    JoinClickListener clickListener;

    private String keyword;

    /**
     * Takes effect at the next bind only; rows already visible are redrawn only after
     * notifyDataSetChanged.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchTeamProgressAdapter(List<SearchTeamEntity.SearchTeamItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        clickListener = new JoinClickListener();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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

        SearchTeamEntity.SearchTeamItem item = items.get(position);
        // Statuses 1 (applied) and 2 (joined) map to view type 0 and every other status maps to 1,
        // keeping the value below getViewTypeCount.
        if (item.group_status == 1) {
            return 0;
        } else if (item.group_status == 2) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view = null;
        TextView statusView = null;
        TextView joinView = null;
        // Only a new view needs inflating and, for join rows, its click listener; a reused view
        // always comes from the same type because of getItemViewType.
        if (convertView == null) {
            switch (type) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.item_dance_team_list2, null);
                    break;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_dance_team_list_adapter, null);
                    joinView = (TextView) ViewCache.findViewCached(view, R.id.tv_join_operate);
                    joinView.setOnClickListener(clickListener);
                    break;
            }
        } else {
            view = convertView;
        }
        ImageView iconView = (ImageView) ViewCache.findViewCached(view, R.id.iv_icon);
        TextView groupNameView = (TextView) ViewCache.findViewCached(view, R.id.tv_group_name);

        if (type == 0) {
            statusView = (TextView) ViewCache.findViewCached(view, R.id.tv_status);
        }
        if (type == 1) {
            joinView = (TextView) ViewCache.findViewCached(view, R.id.tv_join_operate);
        }

        SearchTeamEntity.SearchTeamItem item = items.get(position);
        ImageLoader.loadCircle(context, item.group_pic, iconView);

        groupNameView.setText(DeviceUtils.highlightText(item.group_name, keyword));

        if (statusView != null) {
            // Status 2 shows the joined label and status 1 the applied label; both are disabled.
            if (item.group_status == 2) {
                statusView.setText(labelJoined);
                statusView.setEnabled(false);
            } else if (item.group_status == 1) {
                statusView.setText(labelApplied);
                statusView.setEnabled(false);
            }
        }

        if (joinView != null) {
            // The text is reset on each bind because onClick acts only when it equals labelApply,
            // and the tag hands the listener the current item.
            joinView.setText(labelApply);
            joinView.setTag(item);
        }
        return view;
    }

    class JoinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SearchTeamEntity.SearchTeamItem item = (SearchTeamEntity.SearchTeamItem) v.getTag();
            TextView mView = (TextView) v;

            String operateLabel = mView.getText().toString();
            if (labelApply.equals(operateLabel)) {
                ArrayList<String> userIds = new ArrayList<>();
                userIds.add(UserPrefs.getInstance().getUserInfo().getUserId());
                // The dialog is shown before the request is issued so that it covers the whole
                // round trip.
                progressDialog = DialogFactory.getInstance().showProgress(context, "请稍后...");
                JoinCallback cb = new JoinCallback(item);
                ApiManager.getInstance().getGroupApi().inviteMembers(cb, userIds, item.group_id, null);
            }

        }
    }

    class JoinCallback implements ResultCallback {

        private SearchTeamEntity.SearchTeamItem item;

        public JoinCallback(SearchTeamEntity.SearchTeamItem item) {
            this.item = item;
        }

        @Override
        public void onFailure(int code, String msg) {
            // A network failure keeps the status, so the join button stays available for another
            // try.
            ToastUtils.showLongToast(context, R.string.network_error);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int code, String msg, Object entity) {
            Logger.d("DanceTeamListAdapter", "item:申请加入==>" + msg);
            // Dismissed before the response is inspected, so it closes even when entity is null.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (entity != null) {
                BaseEntity baseEntity = (BaseEntity) entity;
                if (baseEntity.isSuccess()) {
                    ToastUtils.showShortToast(context, "已申请成功，请等待教练同意");
                    SearchTeamActivity.addInvite(item.group_id);
                    // Status 1 plus the refresh switches the row to the status layout with the
                    // applied label; the group id is also recorded with SearchTeamActivity.
                    item.group_status = 1;
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showLongToast(context, baseEntity.msg);
                }

                // Evaluated after the success branch whatever its outcome: code "6" sets status 2,
                // overriding a 1 that was just set.
                if ("6".equals(baseEntity.code)) {
                    item.group_status = 2;
                    notifyDataSetChanged();
                }
            }
        }
    }
}
