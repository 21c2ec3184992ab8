/*
 * Holds a parsed area answer with the same country, province, city and district nesting as
 * AddressEntity. Here every level has public fields and a readable toString(), and no level is
 * marked Serializable.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class AreaAddressEntity extends BaseEntity {
    public String version;

    public List<AddressData> list;

    @Override
    public String toString() {
        // Printing the list calls toString() on each element in turn, so the output expands the
        // whole tree down to single districts.
        return "AreaAddressEntity{" +
                "version='" + version + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Unlike AddressEntity's district, these fields are public and can be read directly.
     */
    public static class DistrictList {
        public String did;
        public String dcode;
        public String dname;

        @Override
        public String toString() {
            return "DistrictList{" +
                    "did='" + did + '\'' +
                    ", dcode='" + dcode + '\'' +
                    ", dname='" + dname + '\'' +
                    '}';
        }
    }

    public static class CityList {
        public String cid;
        public String ccode;
        public String cname;
        public List<DistrictList> district;

        @Override
        public String toString() {
            return "CityList{" +
                    "cid='" + cid + '\'' +
                    ", ccode='" + ccode + '\'' +
                    ", cname='" + cname + '\'' +
                    ", district=" + district +
                    '}';
        }
    }

    public static class ProvinceList {
        public String pid;
        public String pcode;
        public String pname;
        public List<CityList> city;

        @Override
        public String toString() {
            return "ProvinceList{" +
                    "pid='" + pid + '\'' +
                    ", pcode='" + pcode + '\'' +
                    ", pname='" + pname + '\'' +
                    ", city=" + city +
                    '}';
        }
    }

    /**
     * Top of the tree: one country and its provinces, each of which nests its cities.
     */
    public static class AddressData {
        public String id;
        public String country;
        public List<ProvinceList> province;

        @Override
        public String toString() {
            return "AddressData{" +
                    "id='" + id + '\'' +
                    ", country='" + country + '\'' +
                    ", province=" + province +
                    '}';
        }
    }
}
