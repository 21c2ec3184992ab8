/*
 * Holds lord search results as a count and items with id, name, picture, live_no and play_status.
 * Unlike the other responses, this class does not extend BaseEntity.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SearchLordInforEntity {

    public SearchLordInforData res_data;

    public static class SearchLordInforData implements Serializable {
        public List<SearchLordInforItem> list;
        public int count;
    }


    public static class SearchLordInforItem implements Serializable {
        public String play_status;
        public String user_id;//团长id
        public String user_name;//团长姓名
        public String pic_path;//团长头像
        public String live_no;//直播专用id
    }
}
