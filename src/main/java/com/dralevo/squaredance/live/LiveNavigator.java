/*
 * Collects static helpers that start the live screens with Intents, attaching the extras each
 * target looks up by string key. LIVE_ROOM_TYPE marks anchor broadcasting as 1, live viewing as 2
 * and replay as 3. The PC and release screens get no extras, and both showLiveUnavailable
 * overloads only show a toast.
 */
package com.dralevo.squaredance.live;

import android.app.Activity;
import android.content.Intent;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.util.ToastUtils;

public class LiveNavigator {

    //开启上麦直播
    public static void startUpLiveActivity(Activity mContext) {
        Intent intent = new Intent(mContext, UpLiveAnchorActivity.class);
        // Same target and room type as toAnchorLive, but with no cover, camera or share extras, so
        // BaseLiveActivity falls back to the front camera.
        intent.putExtra("LIVE_ROOM_TYPE", 1);
        mContext.startActivity(intent);
    }

    //提示直播不可用
    public static void showLiveUnavailable(Activity mContext,
                                           String lordId, String liveCover) {
        // Shows only the unavailable toast; lordId and liveCover do not affect it.
        ToastUtils.show(mContext, R.string.live_unavailable_text);
    }

    //跳转直播结束页
    public static void startLiveFinish(Activity activity, String roomId, int liveRoomType,
                                      String anchor_room_pic, String rewardRank, String contriDvRank,
                                      String userRole,
                                      String anchor_avatar, String anchor_name,
                                      String anchor_id, int isAttention) {
        Intent mIntent = new Intent(activity, LiveFinishActivity.class);
        // The receiver looks extras up by these exact strings, so keys such as avatara_address
        // must stay character for character as they are.
        mIntent.putExtra("room_id", roomId);
        mIntent.putExtra("live_room_type", liveRoomType);
        mIntent.putExtra("live_cover", anchor_room_pic);
        mIntent.putExtra("rank", rewardRank);
        mIntent.putExtra("dv_rank", contriDvRank);
        mIntent.putExtra("user_type", userRole);
        mIntent.putExtra("avatara_address", anchor_avatar);
        mIntent.putExtra("nick_name", anchor_name);
        mIntent.putExtra("lord_id", anchor_id);
        mIntent.putExtra("is_attention", isAttention);
        activity.startActivity(mIntent);
    }

    public static void startLiveFinishWithEntity(Activity activity, LiveEndRoomEntity liveEndRoomEntity,
                                      int liveRoomType,
                                      String anchor_room_pic, String rewardRank, String contriDvRank,
                                      String userRole,
                                      String anchor_avatar, String anchor_name,
                                      String anchor_id, int isAttention) {
        Intent mIntent = new Intent(activity, LiveFinishActivity.class);
        // Passes the whole entity along with the same individual extras as startLiveFinish, taking
        // room_id from the entity. putExtra accepts the entity only because its type is
        // Serializable or Parcelable. A null entity fails on the live_room_id read.
        mIntent.putExtra("liveEndRoomEntity", liveEndRoomEntity);
        mIntent.putExtra("room_id", liveEndRoomEntity.live_room_id);
        mIntent.putExtra("live_room_type", liveRoomType);
        mIntent.putExtra("live_cover", anchor_room_pic);
        mIntent.putExtra("rank", rewardRank);
        mIntent.putExtra("dv_rank", contriDvRank);
        mIntent.putExtra("user_type", userRole);
        mIntent.putExtra("avatara_address", anchor_avatar);
        mIntent.putExtra("nick_name", anchor_name);
        mIntent.putExtra("lord_id", anchor_id);
        mIntent.putExtra("is_attention", isAttention);
        activity.startActivity(mIntent);
    }

    /**
     * Overload with a live room id. It shows the same toast.
     */
    public static void showLiveUnavailable(Activity mContext,
                                           String lordId, String liveRoomId,
                                           String liveCover) {
        ToastUtils.show(mContext, R.string.live_unavailable_text);
    }

    //开启主播直播（开播页选好的封面、摄像头、分享方式）
    public static void toAnchorLive(Activity mContext, String title, String liveCover,
                                    boolean isSwitchCamera, int shareType) {
        Intent intent = new Intent(mContext, UpLiveAnchorActivity.class);
        intent.putExtra("LIVE_ROOM_TYPE", 1);
        intent.putExtra("live_cover", liveCover);
        // If isSwitchCamera is true, BaseLiveActivity.initCamera opens the back camera instead of
        // the front one.
        intent.putExtra("isSwitchCamera", isSwitchCamera);
        intent.putExtra("shareType", shareType);
        mContext.startActivity(intent);
    }

    //观看直播
    public static void toUserLive(Activity mContext, String lordId, String liveCover) {
        Intent intent = new Intent(mContext, UpLiveUserActivity.class);
        // Viewer screens identify the room by the anchor's lord_id, and the replay screen also
        // receives the room id.
        intent.putExtra("LIVE_ROOM_TYPE", 2);
        intent.putExtra("lord_id", lordId);
        intent.putExtra("live_cover", liveCover);
        mContext.startActivity(intent);
    }

    //观看回放
    public static void toUserBack(Activity mContext, String lordId, String liveRoomId, String liveCover) {
        Intent intent = new Intent(mContext, UpBackUserActivity.class);
        intent.putExtra("LIVE_ROOM_TYPE", 3);
        intent.putExtra("lord_id", lordId);
        intent.putExtra("live_room_id", liveRoomId);
        intent.putExtra("live_cover", liveCover);
        mContext.startActivity(intent);
    }

    //观看PC直播
    public static void toUserPCLive(Activity mContext) {
        // Starts the PC viewing screen without any extras.
        mContext.startActivity(new Intent(mContext, LiveUserPcActivity.class));
    }

    //观看PC回放
    public static void toUserBackPC(Activity mContext) {
        mContext.startActivity(new Intent(mContext, BackUserPcActivity.class));
    }

    //直播发布页
    public static void toReleaseLive(Activity mContext) {
        mContext.startActivity(new Intent(mContext, LiveReleaseActivity.class));
    }
}
