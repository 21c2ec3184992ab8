/*
 * Holds a single url string inside res_data.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class ShareVideoEntity extends BaseEntity {

    public ResDataBean res_data;


    /**
     * ResDataBean has no toString of its own, so res_data prints in the default object form rather
     * than as its url.
     */
    @Override
    public String toString() {
        return "ShareVideoEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class ResDataBean implements Serializable {
        public String url;


    }
}
