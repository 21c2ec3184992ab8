/*
 * Holds the medal list: MyMedalData keeps medal_count as a String next to medal_list. The
 * two-argument MyMedalItem constructor leaves medal_id null, so items built that way have no id.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的团队勋章
 */
public class MyMedalEntity extends BaseEntity {

    public MyMedalData res_data;

    public static class MyMedalData implements Serializable {

        public String medal_count;

        public List<MyMedalItem> medal_list;
    }

    public static class MyMedalItem implements Serializable {

        public String medal_id;
        public String picture_address;
        public String medal_name;

        public MyMedalItem() {
        }

        public MyMedalItem(String picture_address, String medal_name) {
            this.picture_address = picture_address;
            this.medal_name = medal_name;
        }

    }
}
