/*
 * Holds news in two levels: res_data pairs a count with NewsActivityItem entries, and each entry
 * groups a sublist of NewsActivities under one article_id. Each NewsActivities also repeats
 * article_id, so a single sub-entry can be matched to its group without its parent.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

//新闻多级条目列表
public class NewsActivitiesEntity extends BaseEntity {
    public NewsActivityData res_data;

    public static class NewsActivityData implements Serializable {
        public int count; // 条目数
        public List<NewsActivityItem> list;
    }

    public static class NewsActivityItem implements Serializable {
        public String article_id; //条目id
        public List<NewsActivities> sublist; //子列表
    }

    public static class NewsActivities implements Serializable {
        public String b_p_flag;  // B 详情, P 图片
        public String receive_version; //版本：（有这个版本号为1 无这个版本号为2）
        public String title;
        public String creator;
        public String content;
        public String desc;
        public String pub_time;
        public String info_id;
        public String pic_url;
        public String info_url;
        public String external_url;
        public String article_id; //条目id
    }


}
