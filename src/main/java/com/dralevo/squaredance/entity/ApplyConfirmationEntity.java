/*
 * Holds a response whose res_data carries an auth id, an apply version and a nested string that is
 * also named res_data.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class ApplyConfirmationEntity extends BaseEntity {

    public apply_data res_data;

    @Override
    public String toString() {
        // Prints the body through apply_data.toString(); string concatenation prints null when
        // res_data is absent.
        return "ApplyConfirmationEntity{res_data=" + res_data + "}";
    }

    public static class apply_data implements Serializable {
        public String res_data;
        public String auth_id;
        public String apply_version;

        @Override
        public String toString() {
            return "apply_data{" +
                    "res_data='" + res_data + '\'' +
                    ", auth_id='" + auth_id + '\'' +
                    ", apply_version='" + apply_version + '\'' +
                    '}';
        }
    }
}
