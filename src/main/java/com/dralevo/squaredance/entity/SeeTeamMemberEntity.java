/*
 * Holds a team member listing: res_data gives a count and a list of member items whose values,
 * including count and rank, are all strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SeeTeamMemberEntity extends BaseEntity {
    public SeeTeamMemberData res_data;

    public static class SeeTeamMemberData implements Serializable {
        public int count;
        public List<SeeTeamMemberItem> list;

    }

    public static class SeeTeamMemberItem implements Serializable {
        public String user_id;
        public String m_user_id;
        public String group_nick_name;
        public String gender;
        public String avatar_address;
        public String identity_type;
        public String rank;
        public String dv_rank;
        public String count;
        public String nick_name;
        public String group_id;
        public String tv_coach_nick;
        public String tv_dacne_nick;
        /**
         * Starts false on every new instance and is not one of the received data fields, so it
         * carries a per-item checked flag kept next to that data.
         */
        public boolean isCheck = false;
    }
}
