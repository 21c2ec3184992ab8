/*
 * Handles the server reply to deleting a whole post. On success it removes the first entry in the
 * adapter's data list whose dynamic_id equals circleId and refreshes the view. It then posts a
 * DYNAMIC_CIRCLE_DELETE event carrying that id on the default EventBus for any subscribers.
 * Rejected replies toast the server message, and request failures toast a fixed text.
 */
package com.dralevo.squaredance.adapter;

import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

class DeleteDynamicCallBack implements OnRequestCallBack {
    private final CircleAdapter adapter;
    private String circleId;

    public DeleteDynamicCallBack(CircleAdapter adapter, String circleId) {
        this.adapter = adapter;
        this.circleId = circleId;
    }

    @Override
    public void onSuccess(int cmdId, String msg, Object data) {
        if (data != null) {
            BaseEntity baseEntity = (BaseEntity) data;
            if (baseEntity.isSuccess()) {

                List<DanceCircleItem> datas = adapter.getDataList();
                for (int i = 0; i < datas.size(); i++) {
                    if (circleId.equals(datas.get(i).dynamic_id)) {
                        datas.remove(i);
                        adapter.notifyDataSetChanged();
                        // The event is posted only when a matching post was found and removed.
                        EventEntity entity = new EventEntity("DYNAMIC_CIRCLE_DELETE", circleId);
                        EventBus.getDefault().post(entity);
                        break;
                    }
                }
            } else {
                ToastUtils.showShortToast(adapter.context, baseEntity.msg);
            }
        }
    }

    @Override
    public void onFailure(int cmdId, String msg) {
        ToastUtils.showShortToast(adapter.context, "删除失败");
    }
}
