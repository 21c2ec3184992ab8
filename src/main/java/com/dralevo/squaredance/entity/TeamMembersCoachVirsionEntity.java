/*
 * Holds a list named datas of items that each carry a name, an icon string and an id, all strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class TeamMembersCoachVirsionEntity extends BaseEntity {
    public List<TeamMembersCoachVirsionItem> datas  ;

    public static class TeamMembersCoachVirsionItem implements Serializable {

        public String tv_name;
        public String iv_icon;
        public String id;

        /**
         * Leaves all three fields null.
         */
        public TeamMembersCoachVirsionItem(){

        }

        /**
         * Fills all three fields in the order name, icon, id; since all are strings, swapped
         * arguments still compile.
         */
        public TeamMembersCoachVirsionItem(String tv_name, String iv_icon, String id){
            this.tv_name=tv_name;
            this.iv_icon=iv_icon;
            this.id=id;
        };
    }


}
