/*
 * Holds one nearby member as id, name and avatar. The no-arg NearbyMemberData constructor is
 * package-private, so code outside this package must use the three-argument one.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class NearbyMemberEntity extends BaseEntity {

    public NearbyMemberData res_data;

    public static class NearbyMemberData implements Serializable {
        public String id;
        public String name;
        public String avatar_address;

        NearbyMemberData() {
        }

        public NearbyMemberData(String id, String name, String avatar_address) {
            this.id = id;
            this.name = name;
            this.avatar_address = avatar_address;
        }
    }
}
