/*
 * Holds one circle feed entry or a list marker, with helpers that classify it. The marker checks
 * compare type with fixed strings. The other checks look at content fields, so one entry can match
 * several of them.
 */
package com.dralevo.squaredance.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class DanceCircleItem implements Serializable {

    public String dynamic_id;// 动态id
    /**
     * Compared with the MSG_CIRCLE_HEAD, MSG_CIRCLE_ONE and MSG_CIRCLE_MORE strings; a null type
     * fails all three marker checks.
     */
    public String type;
    public String user_id;// 动态所属用户id
    public String content;//动态内容
    public String faceContent;//表情内容
    public String creatime;// 动态创建时间
    public String nickname;//创建用户昵称 ,
    public String m_user_id;//创建用户主播编号 ,
    public String avatar;//创建用户头像 , ,
    public String video_id;//动态对应录像id ,
    public String title;//	录像文件标题 ,
    public List<String> pic_list;// 图片地址
    public String video_img;//视频第一帧图片缓存地址 ,
    public ZhiBoShareData dyna_para;
    public List<LikeItem> like_list;// 点赞信息列表 ,
    public List<CommentItem> comm_list;// 评论信息列表 ,

    public boolean hasLike() {
        return like_list != null && like_list.size() > 0;
    }

    public boolean hasComment() {
        return comm_list != null && comm_list.size() > 0;
    }

    /**
     * Scans every like without stopping at the first match; a null or empty userId always gives
     * false.
     */
    public boolean isCurUserLike(String userId) {
        boolean isLike = false;
        if (!TextUtils.isEmpty(userId) && hasLike()) {
            for (LikeItem like : like_list) {
                if (userId.equals(like.user_id)) {
                    isLike = true;
                }
            }
        }
        return isLike;
    }

    public boolean isHeadItem() {
        return type != null && type.equals("MSG_CIRCLE_HEAD");
    }

    public boolean isNodataItem() {
        return type != null && type.equals("MSG_CIRCLE_ONE");
    }

    public boolean isLoadMoreItem() {
        return type != null && type.equals("MSG_CIRCLE_MORE");
    }

    /**
     * True only when share data is present and carries its jump parameters.
     */
    public boolean isLiveItem() {
        return dyna_para != null && dyna_para.para != null;
    }

    public boolean isVideoItem() {
        return !TextUtils.isEmpty(video_id);
    }

    /**
     * Also true for text-only entries, so a video entry that has content counts as an image entry
     * too.
     */
    public boolean isImageItem() {
        return (pic_list != null && pic_list.size() > 0) || !TextUtils.isEmpty(content);
    }

    public static class ZhiBoShareData implements Serializable {
        public String url;// 跳转链接 ,
        public int sys;// 是否系统通知
        public String dyna_type;//动态类型
        public ZhiBoShareDataItem para;// 跳转参数 ,

    }

    /**
     * Jump parameters for a shared live room; type holds the live status as an int.
     */
    public static class ZhiBoShareDataItem implements Serializable {
        public String live_room_id;// 直播间号 ,
        public String lord_id;// 舞队ID ,
        public String lord_pic_path;// 舞队图标 ,
        public String live_user_no;// 女主播编号 ,
        public String cover_pic;// 封面图片 ,
        public int type;// 直播状态

    }


}
