/*
 * Holds a list of tasks under res_data, each an int task_id with a string task_type.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class TaskListEntity extends BaseEntity {
    public ResData res_data;

    public static class ResData {
        public List<TaskInfor> list;
    }
    public static class TaskInfor {
        public int task_id;
        public String task_type;
    }

}
