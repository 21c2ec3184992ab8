/*
 * Carries two diamond record lists, input_list and output_list. Their element classes have
 * identical fields (date, desc, diamond_num, record_id) yet are distinct types, so one list cannot
 * hold the other's items. None of the nested classes here implements Serializable.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class DiamondDetailEntity extends BaseEntity {

    public ResDataBean res_data;

    public static class ResDataBean {

        public List<InputListBean> input_list;
        public List<OutputListBean> output_list;

        public static class OutputListBean {

            public String date;
            public String desc;
            public String diamond_num;
            public String record_id;
        }

        public static class InputListBean {

            public String date;
            public String desc;
            public String diamond_num;
            public String record_id;
        }
    }

}
