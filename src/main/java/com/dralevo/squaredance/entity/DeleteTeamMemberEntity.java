/*
 * Wraps the list datas, whose Serializable items pair a user id with order and courier fields plus
 * an icon and a name string, all kept as text.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class DeleteTeamMemberEntity extends BaseEntity {

    public List<DeleteTeamMemberItem> datas;

    public static class DeleteTeamMemberItem implements Serializable {

        public String iv_icon;
        public String logistic_code;// 快递编码
        public String logistic_name;// 快递名称
        public String logistic_no;//物流单号
        public String ord;
        public String order_no;//订单编号
        public String tv_name;
        public String uid;//用户ID
    }

}
