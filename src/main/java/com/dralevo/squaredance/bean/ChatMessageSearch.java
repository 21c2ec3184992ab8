/*
 * Plain holder for an id, nickname, avatar, time and content text.
 */
package com.dralevo.squaredance.bean;

public class ChatMessageSearch {
    public long id;
    public String nick;//名字
    public String avatar;//头像
    public long time;
    public String faceContent;
}
