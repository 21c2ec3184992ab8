/*
 * Stored group chat record holding the sender, receiver, body, nickname, avatar, type, time, read
 * and send state, voice duration, and both remote and local image and audio locations.
 */
package com.dralevo.squaredance.bean;

/**
 * 群聊天记录
 */
public class GroupChatMessage extends BaseDaoBean {
    /**消息id*/
    public String newsId;
    /**是否已读*/
    public boolean already_seen;
    /**发送状态*/
    public int send_state;
    /**消息记录uid*/
    public String uid;
    /**消息接收方*/
    public String _to;
    /**消息来源*/
    public String _from;
    /**消息内容*/
    public String body;
    /**消息昵称*/
    public String nick;
    /**消息头像*/
    public String avatar;
    /**消息类型*/
    public String newstype;
    /**消息时间*/
    public String time;
    //语音时间
    public String audiotime;
    //图片链接地址
    public String imgUrl;
    public String audioUrl;
    //本地地址
    public String imgUrl_local;
    public String audioUrl_local;
    /**
     * Sets the core fields in one call. send_state, uid, audiotime and every image and audio field
     * keep their earlier values and must be set separately.
     */
    public void init(String newsId, String to, String _body, String from, String nick, String avatar, String newstype, String time,boolean already_seen){
        this.newsId =newsId;
        this._to =to;
        this.body =_body;
        this. _from =from;
        this.nick =nick;
        this.avatar =avatar;
        this.newstype =newstype;
        this.time =time;
        this.already_seen= already_seen;

    }
}
