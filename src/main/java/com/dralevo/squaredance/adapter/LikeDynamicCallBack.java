/*
 * Applies the result of a like or unlike request to the local copy of a post. Every reply records
 * an analytics event first. On a successful BaseEntity the post is looked up by circleId, and opt
 * picks the branch: 1 adds the current user to the front of like_list, while any other value
 * removes the user's first entry. After a like on someone else's post, a circle message is also
 * sent through IMEngine. Rejected replies toast the server message, and request failures are
 * silent.
 */
package com.dralevo.squaredance.adapter;

import android.text.TextUtils;

import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.IMEngine;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

class LikeDynamicCallBack implements OnRequestCallBack {
    private final CircleAdapter adapter;
    private int opt;
    private String circleId;

    public LikeDynamicCallBack(CircleAdapter adapter, String circleId, int opt) {
        this.adapter = adapter;
        this.circleId = circleId;
        this.opt = opt;
    }

    @Override
    public void onSuccess(int cmdId, String msg, Object data) {
        // Logged before the payload is checked, so it also counts null and rejected replies.
        MobclickAgent.onEvent(adapter.context, UmengClickEvent.UmengEvent.WDJRSS);
        if (data != null) {
            BaseEntity baseEntity = (BaseEntity) data;
            if (baseEntity.isSuccess()) {
                DanceCircleItem item = adapter.findItemById(circleId);
                if (item != null) {
                    if (opt == 1) {
                        //设置已点赞
                        if(item.like_list == null){
                            item.like_list = new ArrayList<LikeItem>();
                        }
                        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                        String nickName = userInfo.getNickName();
                        if (TextUtils.isEmpty(nickName)) {
                            // Falls back to a fixed label when no nickname is stored, so the like
                            // still shows a name.
                            nickName = "自已";
                        }
                        LikeItem likeItem = new LikeItem(userInfo.getUid(), nickName,null);

                        item.like_list.add(0, likeItem);
                        // Clears duplicates after the insert, for example when the user's like was
                        // already listed.
                        ListUtil.removeRepeat(item.like_list);
                        adapter.notifyDataSetChanged();
                        //如果是自己就不再发消息
                        if(userInfo.getUid().equals(item.user_id)){
                            // Returns after the refresh above, so liking one's own post sends no
                            // message.
                            return;
                        }
                        String picUrl = null;
                        if(item.pic_list != null && item.pic_list.size() > 0){
                            // The first picture, if any, goes with the message; otherwise picUrl
                            // stays null.
                            picUrl = item.pic_list.get(0);
                        }
                        IMEngine.sendCircleDynamic(item.m_user_id, item.dynamic_id, null, 1,item.video_img, picUrl,item.content,null,null);
                    } else {
                        //取消点赞
                        if (item.like_list != null && item.like_list.size() > 0) {
                            String uid = SPEngine.getSPEngine().getUserInfo().getUid();
                            for (int i = 0; i < item.like_list.size(); i++) {
                                if (item.like_list.get(i).user_id.equals(uid)) {
                                    item.like_list.remove(i);
                                    // Only the current user's first entry is removed.
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showShortToast(adapter.context, baseEntity.msg);
            }
        }
    }

    @Override
    public void onFailure(int cmdId, String msg) {
    }
}
