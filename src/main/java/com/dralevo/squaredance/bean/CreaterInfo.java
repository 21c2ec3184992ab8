/*
 * Followed creator record holding the creator id and user type, on top of the base id and
 * timestamp.
 */
package com.dralevo.squaredance.bean;

/**
 * 教练关注
 */
public class CreaterInfo extends BaseDaoBean {
    /**创建者id*/
    public String creater_id;
    /**用户类型*/
    public String user_type;

    /**
     * Leaves both fields null.
     */
    public CreaterInfo() {
    }

    public CreaterInfo(String creater_id, String user_type) {
        this.creater_id = creater_id;
        this.user_type = user_type;
    }
}
