/*
 * Holds a recharge order: ResData keeps order ids, amount, status and pay_way as Strings.
 * wxpay_info carries the payment-request fields.
 */
package com.dralevo.squaredance.entity;

/**
 * 充值
 */
public class RechargeEntity extends BaseEntity {
    public ResData res_data;

    public static class ResData {
        public String out_trade_no;
        public String user_id;
        public String payment_id;
        public String pay_amount;
        public String pay_status;
        public WxpayInfoBean wxpay_info;
        //支付类型： 1 支付宝    2 微信
        public String pay_way;

        public static class WxpayInfoBean {
            public String partnerid;
            public String appid;
            public String noncestr;
            public String package_value;
            public String sign;
            public String prepayid;
            public String timestamp;
            /**
             * alipay_info is nested in WxpayInfoBean, so it is read as wxpay_info.alipay_info.
             */
            public String alipay_info;
        }
    }
}
