/*
 * Describes one group application: the target group, its status, the action taken and the
 * application id.
 */
package com.dralevo.squaredance.entity;

public class ApplyInfo {

    public String group_id;// (string): 群id ,
    public int status; //(int): 状态
    public int apply_action;// (int): 申请动作

    public String apply_id;

    @Override
    public String toString() {
        // apply_id is left out of the printed form.
        return "ApplyInfo{" +
                "group_id='" + group_id + '\'' +
                ", status=" + status +
                ", apply_action=" + apply_action +
                '}';
    }
}
