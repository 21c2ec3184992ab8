/*
 * Holds a parsed address answer: a version string and a list of countries, each nesting provinces,
 * then cities, then districts, with every level Serializable.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class AddressEntity extends BaseEntity {

    public String version;

    public List<AddressData> list;


    public static class DistrictList implements Serializable {
        /**
         * Unlike the other levels, the district fields are private and this class gives them no
         * accessors.
         */
        private String did;
        private String dname;
        private String dcode;
    }

    public static class CityList implements Serializable {
        public String cid;
        public String cname;
        public String ccode;
        public List<DistrictList> district;
    }

    public static class ProvinceList implements Serializable {
        public String pid;
        public String pname;
        public String pcode;
        public List<CityList> city;
    }

    public static class AddressData implements Serializable {
        public String id;
        public String country;
        public List<ProvinceList> province;
    }
}
