/*
 * Holds payment settings and a config_list of purchase options. All amounts and counts are
 * Strings, and neither nested class is Serializable.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class PayConfigEntity extends BaseEntity {

    public ResData res_data;

    public static class ResData {
        public String vno;
        public String is_third_pay;
        public String diamond_num;
        public List<ListBean> config_list;

        public static class ListBean {
            public String buy_id;
            public String buy_num;
            public String amount;
            public String buy_give_num;
        }
    }
}
