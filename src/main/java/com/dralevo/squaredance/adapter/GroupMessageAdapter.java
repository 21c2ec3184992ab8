/*
 * Lists group join messages, each with a time, a body, and either agree/refuse buttons or a status
 * hint. bindView first picks the visible part from the message type, then lets pro_state override
 * it. Tapping agree or refuse sends the message's apply id to the group API. On server success the
 * row's pro_state is set, saved through GroupMessageDao and the list is redrawn, so the row then
 * shows a hint instead of buttons.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.db.GroupMessageDao;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupMessageAdapter extends GenericListAdapter<GroupMessage> {


    /**
     * SimpleDateFormat keeps internal state, so this shared instance should only be used from the
     * UI thread, where adapters bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public GroupMessageAdapter(Context context, List<GroupMessage> data) {
        super(context, data);
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Parity decides only the initial state in createItemView: even positions start with
        // buttons, odd ones with the hint.
        return position % 2;
    }

    @Override
    public View createItemView(int position) {
        int type = getItemViewType(position);
        View convertView = inflater.inflate(R.layout.item_validation_message_adapter, null);
        View tvHint = ViewCache.findViewCached(convertView, R.id.tv_hint);
        View llBt = ViewCache.findViewCached(convertView, R.id.ll_bt);
        switch (type) {
            case 0:
                tvHint.setVisibility(View.GONE);
                llBt.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvHint.setVisibility(View.VISIBLE);
                llBt.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    @Override
    public void bindView(View view, final GroupMessage message, int position) {
        TextView tvContent = (TextView) ViewCache.findViewCached(view, R.id.tv_content);
        TextView tvTime = (TextView) ViewCache.findViewCached(view, R.id.tv_time);
        TextView tvHint = (TextView) ViewCache.findViewCached(view, R.id.tv_hint);
        View llBt = ViewCache.findViewCached(view, R.id.ll_bt);
        TextView tvRefuse = (TextView) ViewCache.findViewCached(view, R.id.tv_refuse);
        TextView tvAgree = (TextView) ViewCache.findViewCached(view, R.id.tv_agree);

        // longtime is read as milliseconds since the epoch, as new Date(long) expects.
        tvTime.setText(dateFormat.format(new Date(message.longtime)));
        tvContent.setText(message.body);
        Logger.d("mData.mytype_type", "mData.mytype_type = " + message.mytype_type);
        // joingroupmsg_invitee and joingroupmsg_approve show the buttons, and the other four
        // listed types show a fixed hint. A type that matches no case leaves visibility as it
        // already was.
        switch (message.mytype_type) {
            case "joingroupmsg_invitee": // 被邀请
                tvHint.setVisibility(View.GONE);
                llBt.setVisibility(View.VISIBLE);
                break;
            case "joingroupmsg_approve":
                tvHint.setVisibility(View.GONE);
                llBt.setVisibility(View.VISIBLE);
                break;
            case "joingroupmsg_applicant_refuse":	//申请被拒绝
                llBt.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("已忽略");
                break;
            case "joingroupmsg_applicant_agree":	//申请被同意通过
                llBt.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("已同意");
                break;
            case "joingroupmsg_applicant":
                llBt.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("已申请");

                break;
            case "joingroupmsg_invitee_by":
                llBt.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("已邀请");
                break;
        }
        // Checked after the switch, so a handled message shows its hint even if its type would
        // show buttons. A pro_state of 1 is set after agree and 2 after refuse.
        if(message.pro_state==1){
            llBt.setVisibility(View.GONE);
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText("已同意");
        }else if(message.pro_state==2){
            llBt.setVisibility(View.GONE);
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText("已忽略");
        }
        // A one-element list, because handleApplies takes a list of apply ids. Both listeners
        // share it.
        final List<String> applyIds = new ArrayList<>();
        applyIds.add(message.mytype_apply_id);
        tvAgree.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Agree passes "3" and refuse passes "2" as the last argument, unchanged.
                ApiManager.getInstance().getGroupApi().handleApplies(new ResultCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showShortToast(context, "网络错误");

                    }

                    @Override
                    public void onSuccess(int code, String msg, Object obj) {
                        // Success is decided by entity.isSuccess(), not by code. obj is cast to
                        // BaseEntity without a check.
                        BaseEntity entity = (BaseEntity) obj;
                        if (entity.isSuccess()) {
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", ""));
                            ToastUtils.showShortToast(context, "申请成功");
                            // Setting pro_state to 1 and redrawing lets the pro_state branch above
                            // swap the buttons for the hint. The DAO call is given "pro_state" as
                            // the field to update.
                            message.pro_state=1;
                            GroupMessageDao.updateGroupMessage(message, null, "pro_state");
                            GroupMessageAdapter.this.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShortToast(context, entity.msg);
                        }
                    }
                }, applyIds, "3");
            }
        });

        tvRefuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // A view keeps one click listener, so this one replaces the empty listener set just above.
        tvRefuse.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ApiManager.getInstance().getGroupApi().handleApplies(new ResultCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // onFailure only shows a toast, so the buttons stay and the action can be
                        // repeated.
                        ToastUtils.showShortToast(context, "网络错误");

                    }

                    @Override
                    public void onSuccess(int code, String msg, Object obj) {
                        BaseEntity entity = (BaseEntity) obj;
                        if (entity.isSuccess()) {
                            ToastUtils.showShortToast(context, "拒绝成功");

                        } else {
                            ToastUtils.showShortToast(context, entity.msg);
                            return;
                        }
                        // As with agree, the row is marked refused and persisted only on server
                        // success. onFailure leaves it unchanged.
                        message.pro_state=2;
                        GroupMessageDao.updateGroupMessage(message, null, "pro_state");
                        GroupMessageAdapter.this.notifyDataSetChanged();
                    }
                }, applyIds, "2");

            }
        });

    }
}
