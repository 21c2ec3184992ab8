/*
 * Handles the server reply to deleting one comment. On a successful BaseEntity it finds the post
 * by circleId through the adapter, drops the first comment whose comm_id matches commentId and
 * refreshes the list. A rejected reply toasts the server message, and a failed request toasts a
 * fixed text.
 */
package com.dralevo.squaredance.adapter;

import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

/**
 * 删除评论的回调
 */
class DeleteCommentCallBack implements OnRequestCallBack {
    private final CircleAdapter adapter;
    private String circleId;
    private String commentId;

    public DeleteCommentCallBack(CircleAdapter adapter, String circleId, String commentId) {
        this.adapter = adapter;
        this.circleId = circleId;
        this.commentId = commentId;
    }

    @Override
    public void onSuccess(int cmdId, String msg, Object data) {
        // A null payload is ignored without any message.
        if (data != null) {
            BaseEntity baseEntity = (BaseEntity) data;
            if (baseEntity.isSuccess()) {
                DanceCircleItem item = adapter.findItemById(circleId);
                //移除这个评论
                if (item.comm_list != null && item.comm_list.size() > 0) {
                    for (int i = 0; i < item.comm_list.size(); i++) {
                        if (commentId.equals(item.comm_list.get(i).comm_id)) {
                            item.comm_list.remove(i);
                            adapter.notifyDataSetChanged();
                            // Only the first matching comment is removed, and breaking here also
                            // avoids stepping past the element that the removal shifted down.
                            break;
                        }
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
