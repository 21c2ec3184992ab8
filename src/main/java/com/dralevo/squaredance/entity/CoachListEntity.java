/*
 * Holds a list of coaches with a flag and a record count, both kept as strings. Each coach carries
 * an avatar, a name, province, city and district ids and names, and labels.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class CoachListEntity extends BaseEntity {

    public CoachListData res_data;

    public static class CoachListData implements Serializable {
        public String flag;
        public String record_count;
        public List<CoachInfo> list;
    }

    public static class CoachInfo implements Serializable {
        public String choreographer_id;
        public String avatar_address;
        public String choreographer_name;
        public String province_id;
        public String province_name;
        public String city_id;
        public String city_name;
        public String district_id;
        public String district_name;
        public String area;
        public String choreographer_ongoing;
        public List<Label> labels;
    }

    public static class Label implements Serializable {
        public String choreographer_id;
        public String label_name;
        public String choreographer_level;//编导讲师等级
        public String choreographer_level_type;//编导讲师类型
        public String choreographer_certification;//编导讲师认证状态

        /**
         * The only accessor in this file; every other field is read directly.
         */
        public String getLabelName() {
            return label_name;
        }
    }
}
