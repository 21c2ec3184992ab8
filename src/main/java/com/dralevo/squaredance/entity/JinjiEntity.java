/*
 * Holds res_data, whose nested Jinji_Data also has a string field named res_data, so that text is
 * reached as entity.res_data.res_data, with auth_id and apply_version beside it.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class JinjiEntity extends BaseEntity {


    public Jinji_Data res_data;

    @Override
    public String toString() {
        return "JinjiEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class Jinji_Data implements Serializable {
        public String res_data;
        public String auth_id;
        public String apply_version;

        @Override
        public String toString() {
            return "Jinji_Data{" +
                    "res_data='" + res_data + '\'' +
                    ", auth_id='" + auth_id + '\'' +
                    ", apply_version='" + apply_version + '\'' +
                    '}';
        }
    }

}
