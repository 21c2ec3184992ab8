/*
 * Holds the result of a submitted application, which is the returned data id.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class CommitApply extends BaseEntity implements Serializable {
    /**
     * This int field hides BaseEntity's String code, and isSuccess() still reads the inherited
     * field.
     */
    public int code;
    public commitApply_data res_data;

    public static class commitApply_data implements Serializable {
        public String data_id;
    }
}
