/*
 * Holds a page of group applications: a total count plus entries with applicant ids, nickname,
 * gender, avatar and application time.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class ApplyListEntity extends BaseEntity {

    public ApplyListData res_data;

    public static class ApplyListData {
        public int count;
        public List<ApplyItem> list;

    }

    public static class ApplyItem {
        public String apply_id;
        public String user_id;
        public String nick_name;
        public String gender;
        public String avatar_address;
        public String apply_time;
        public String m_user_id;
    }
}
