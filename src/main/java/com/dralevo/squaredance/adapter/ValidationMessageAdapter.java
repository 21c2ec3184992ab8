/*
 * Lists group join validation messages, each with its time, its body, and either a status label or
 * agree and refuse buttons. bindView picks the row's look from the message's mytype_type, then
 * overrides it with the stored pro_state. Agree and refuse send the message's apply id to the
 * social engine's member invitation request. Only a successful reply writes the new pro_state
 * through GroupValiDao and redraws the list, so the row switches from buttons to a label.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.dao.GroupValiDao;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValidationMessageAdapter extends GenericListAdapter<GroupMessage> {

    /**
     * No locale is given, so the default locale applies; one instance is shared by all rows.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ValidationMessageAdapter(Context context, List<GroupMessage> mList) {
        super(context, mList);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType can return, and position % 2 gives only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on position parity, not on the message. The visibility set in createItemView
        // is overwritten by bindView on every bind.
        return position % 2;
    }

    @Override
    public View createItemView(int position) {
        int type = getItemViewType(position);
        View view = inflater.inflate(R.layout.item_validation_message, null);
        // These are the two views that bindView toggles later: the state label and the layout
        // holding the agree and refuse buttons.
        View vagreed = ViewCache.findViewCached(view, R.id.tv_agreed);
        View ref = ViewCache.findViewCached(view, R.id.ref_layout);

        switch (type) {
            case 0:
                vagreed.setVisibility(View.GONE);
                ref.setVisibility(View.VISIBLE);
                break;
            case 1:
                vagreed.setVisibility(View.VISIBLE);
                ref.setVisibility(View.GONE);
                break;
        }
        return view;
    }


    @Override
    public void bindView(View contentView, final GroupMessage mData, int position) {
        TextView content = ViewCache.findViewCached(contentView, R.id.tv_content);
        TextView date = ViewCache.findViewCached(contentView, R.id.tv_date);
        TextView stateTv = ViewCache.findViewCached(contentView, R.id.tv_agreed);
        View refLayout = ViewCache.findViewCached(contentView, R.id.ref_layout);
        final TextView refuseTv = ViewCache.findViewCached(contentView, R.id.tv_refuse);
        final TextView agreedTv = ViewCache.findViewCached(contentView, R.id.tv_agreed2);

        // longtime is read as milliseconds since the epoch.
        date.setText(format.format(new Date(mData.longtime)));
        content.setText(mData.body);
        Logger.d("mData.mytype_type","mData.mytype_type = "+mData.mytype_type);
        // mytype_type must not be null, because a switch on a String throws NullPointerException
        // for null. Types not listed leave both views as the previous bind or createItemView left
        // them, which matters because rows are reused.
        switch (mData.mytype_type) {
            // Messages that were sent or already answered show a fixed label, while invitee and
            // approve messages show the buttons.
            case "joingroupmsg_applicant_refuse":
                refLayout.setVisibility(View.GONE);
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText("已拒绝");
                break;
            case "joingroupmsg_applicant_agree":
                refLayout.setVisibility(View.GONE);
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText("已同意");
                break;
            case "joingroupmsg_invitee_by":
                refLayout.setVisibility(View.GONE);
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText("已邀请");
                break;
            case "joingroupmsg_applicant":
                refLayout.setVisibility(View.GONE);
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText("已申请");
                break;
            case "joingroupmsg_invitee":
                stateTv.setVisibility(View.GONE);
                refLayout.setVisibility(View.VISIBLE);
                break;
            case "joingroupmsg_approve":
                stateTv.setVisibility(View.GONE);
                refLayout.setVisibility(View.VISIBLE);
                break;
        }

        // pro_state wins over the type. For example, an invitee message with pro_state 1 first
        // gets its buttons shown by the switch, then has them hidden here in favour of the agreed
        // label. Other values keep whatever the switch chose.
        if (mData.pro_state == 1) {
            refLayout.setVisibility(View.GONE);
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText("已同意");
        } else if (mData.pro_state == 2) {
            refLayout.setVisibility(View.GONE);
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText("已拒绝");
        }

        // This one-element list holds the message's apply id and is captured by both click
        // handlers as the request's id list.
        final List applyTo = new ArrayList<>();
        applyTo.add(mData.mytype_apply_id);

        // Handlers are replaced on each bind, so a reused row view acts on the message it now
        // shows.
        agreedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(new OnRequestCallBack() {
                    @Override
                    public void onFailure(int requestCode, String error_msg) {
                        ToastUtils.showShortToast(context, "网络错误");
                    }

                    @Override
                    public void onSuccess(int requestCode, String result_msg, Object result) {
                        BaseEntity bean = (BaseEntity) result;
                        // A reply that reaches onSuccess can still report a server-side failure;
                        // in that case its msg is shown and no state is saved.
                        if (bean.isSuccess()) {
                            // After an accepted agree, an event keyed EVENT_KEY_REQ_NET_INFO is
                            // posted on the default EventBus for its subscribers, before the local
                            // state is saved.
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", ""));
                            ToastUtils.showShortToast(context, "申请成功");
                        } else {
                            ToastUtils.showShortToast(context, bean.msg);
                            return;
                        }
                        // This runs only after a successful server reply. The state is written
                        // to the local database and the list is redrawn so this row shows its
                        // label.
                        mData.pro_state = 1;
                        GroupValiDao.update(mData, null, "pro_state");
                        notifyDataSetChanged();
                    }
                }, applyTo, "3");
            }
        });

        refuseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Setting a listener replaces any earlier one, so this handler is the one refuseTv keeps.
        refuseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(new OnRequestCallBack() {
                    @Override
                    public void onFailure(int requestCode, String error_msg) {
                        ToastUtils.showShortToast(context, "网络错误");
                    }

                    @Override
                    public void onSuccess(int requestCode, String result_msg, Object result) {
                        BaseEntity bean = (BaseEntity) result;
                        // Unlike agree, a successful refuse posts no EventBus event.
                        if (bean.isSuccess()) {
                            ToastUtils.showShortToast(context, "拒绝成功");
                        } else {
                            ToastUtils.showShortToast(context, bean.msg);
                            return;
                        }
                        // As with agree, the refused state is stored locally only after a
                        // successful server reply.
                        mData.pro_state = 2;
                        GroupValiDao.update(mData, null, "pro_state");
                        notifyDataSetChanged();
                    }
                }, applyTo, "2");
            }
        });
    }

}
