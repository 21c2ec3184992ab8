/*
 * Stored group notice holding the message id, body, custom type fields, sender, receiver and a
 * processing state. init fills every field except pro_state, and toString prints all of these for
 * logging.
 */
package com.dralevo.squaredance.bean;

/**
 * 群消息的json格式
 */
public class GroupMessage extends BaseDaoBean {
    /**
     * 消息id
     */
    public String newsId;
    /**
     * 处理状态
     */
    public int pro_state;
    /**
     * 消息内容
     */
    public String body;
    /**
     * 自定义类型
     */
    public String mytype;
    /**
     * 消息类型
     */
    public String type;
    /**
     * 消息接收方
     */
    public String _to;
    //消息来源user_id
    public String _from;
    public String mytype_type;
    public String mytype_msg_type;
    public String mytype_apply_id;


    /**
     * The argument order differs from the field order: the third argument becomes _from (sender)
     * and the fifth becomes _to (receiver). pro_state and the inherited id and longtime are left
     * unchanged.
     */
    public void init(String newsId, String body, String user_id, String mytype, String user_id1, String type, String mytype_type, String mytype_msg_type, String mytype_apply_id) {
        this.newsId = newsId;
        this.body = body;
        this._from = user_id;
        this.mytype = mytype;
        this._to = user_id1;
        this.type = type;
        this.mytype_type = mytype_type;
        this.mytype_msg_type = mytype_msg_type;
        this.mytype_apply_id = mytype_apply_id;
    }

    @Override
    public String toString() {
        // Leaves out the inherited id and longtime.
        return "GroupMessage{" +
                "newsId='" + newsId + '\'' +
                ", body='" + body + '\'' +
                ", mytype='" + mytype + '\'' +
                ", type='" + type + '\'' +
                ", _to='" + _to + '\'' +
                ", _from='" + _from + '\'' +
                ", mytype_type='" + mytype_type + '\'' +
                ", mytype_msg_type='" + mytype_msg_type + '\'' +
                ", mytype_apply_id='" + mytype_apply_id + '\'' +
                ", pro_state=" + pro_state +
                '}';
    }
}
