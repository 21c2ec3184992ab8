/*
 * Response entity whose res_data wraps a list of serializable banner items. Each item holds a
 * video id, lord_id, image URL, title, display order and banner URL, all as strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZhiBoBannerEntity extends BaseEntity{

    public static class ZhiBoBannerData implements Serializable{
        public List<ZhiBoBannerItem> list;
    }

    public static class ZhiBoBannerItem implements Serializable{
        // 视频 ID
        public String video_id;
        public String lord_id;
        //banner 图片
        public String pic_url;
        //  banner 标题
        public String banner_title;
        //  显示顺序
        public String show_order;
        public String banner_url;
    }

    public ZhiBoBannerData res_data;
}
