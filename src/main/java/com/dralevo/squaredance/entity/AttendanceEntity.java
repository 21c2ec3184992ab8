/*
 * Holds a response with a task id, a sign count, an is_sign value and a list of days, each paired
 * with a gold amount.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class AttendanceEntity extends BaseEntity {

    public ResData res_data;

    public static class AttendanceInfo {
        public String sign_day;
        public int gold_num;
    }

    public static class ResData {
        public int task_id;
        public int sign_count;
        public int is_sign;
        public List<AttendanceInfo> list;
    }
}
