/*
 * Holds WeChat Pay request parameters as Strings, plus out_trade_no and bill_id; PaymentData is
 * not Serializable.
 */
package com.dralevo.squaredance.entity;

/**
 * 微信支付参数
 */
public class PaymentEntity extends BaseEntity {

    public PaymentData res_data;

    public static class PaymentData {
        public String appid;
        public String noncestr;
        public String package_value;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
        public String out_trade_no;
        public String bill_id;
    }
}
