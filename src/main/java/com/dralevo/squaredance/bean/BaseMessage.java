/*
 * Chat message payload holding the body, type, sender, voice duration and image link, and printing
 * itself as JSON.
 */
package com.dralevo.squaredance.bean;

import com.google.gson.Gson;
import com.dralevo.squaredance.params.UserParams;

import java.io.Serializable;

/**
 * 聊天记录的基类
 */
public class BaseMessage implements Serializable{
    /**消息内容*/
    public String body;
    /**消息类型*/
    public String newstype;
    /**消息用户*/
    public UserParams user;
    /**语音时间*/
    public String audiotime;
    /**图片链接地址*/
    public String url;

    @Override
    public String toString() {
        // A new Gson is built on each call, and Gson leaves out null fields by default, so unset
        // fields are absent from the text.
        return new Gson().toJson(this);
    }
}
