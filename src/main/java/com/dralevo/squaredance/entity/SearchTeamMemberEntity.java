/*
 * Holds a list of search results under items, each with a name, a number, a list of picture
 * strings and a pv string.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SearchTeamMemberEntity extends BaseEntity {

    public List<SearchTeamMemberItem> items;

    public static class SearchTeamMemberItem implements Serializable {
        public String combined_name;
        public String combined_no;
        public List<String> combined_pic;
        public String combined_pv;
    }
}
