/*
 * One conversation row of the main message list. It holds the source and adapter types, user id,
 * unread count, pin marker, notice text, group fields, and details of the last message such as
 * body, nickname, avatar and time.
 */
package com.dralevo.squaredance.bean;

public class MainMessageList extends BaseDaoBean{
    /**
     * 消息id
     */
    public String newsId;
    /**
     * from_type
     */
    public String from_type;
    /**
     * 消息类型
     */
    public String adapterType;
    /**
     * 用户id
     */
    public String user_id;
    /**
     * 未读消息数量
     */
    public int msg_count;
    /**
     * 置顶标签
     */
    public long on_top;
    /**
     * 消息通知，根据消息类型，显示不同内容
     */
    public String notice;
    /**
     * 群消息专属字段
     */
    public String group_creater;
    /**
     * Group-only field, like group_creater.
     */
    public String group_id_2;
    /**
     * 消息接收方
     */
    public String _to;
    /**
     * 消息内容
     */
    public String body;
    /**
     * 消息昵称
     */
    public String nick;
    /**
     * 消息头像
     */
    public String avatar;
    /**
     * 消息时间
     */
    public String time;
    public long update_time;

    /**
     * Sets only the four display and type fields. msg_count, on_top and update_time keep their
     * current values, which are 0 on a new object.
     */
    public void init(String from_type, String adapterType, String avatar, String nick) {
        this.from_type = from_type;
        this.adapterType = adapterType;
        this.avatar = avatar;
        this.nick = nick;
    }
}
