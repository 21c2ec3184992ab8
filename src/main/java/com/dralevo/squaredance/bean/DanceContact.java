/*
 * Contact-list entry that merges a phone-book record with an app user id, nickname and avatar,
 * plus a group-selection status. It sorts registered users first.
 */
package com.dralevo.squaredance.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * (输出)通讯录用户实体
 */
public class DanceContact implements Comparable<DanceContact> {
    public long contactsId;//通讯录id
    public String userid;//好友用户id
    public String nickname;//昵称
    public String phoneNumber;//手机号码
    public String displayName;//显示名字
    public String firstSpell;//首字母拼写
    public String fullSpell;//完整拼写
    public String avatar;//头像
    public int group_status;//创建群组中，被选中用户的状态
    public Bitmap photo;//图片

    @Override
    public int compareTo(DanceContact another) {
        // Contacts that have a user id sort before those without. Inside each group the order is
        // by firstSpell. For example, userid "5" with spell "Z" comes before an entry with no
        // userid and spell "A". firstSpell must be non-null whenever both entries fall in the same
        // group.
        if (TextUtils.isEmpty(this.userid) && TextUtils.isEmpty(another.userid)) {
            return this.firstSpell.compareTo(another.firstSpell);
        } else if (!TextUtils.isEmpty(this.userid) && !TextUtils.isEmpty(another.userid)) {
            return this.firstSpell.compareTo(another.firstSpell);
        } else if (!TextUtils.isEmpty(this.userid)) {
            return -1;
        } else if (!TextUtils.isEmpty(another.userid)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Leaves out contactsId and photo.
        return "DanceContact{" +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstSpell='" + firstSpell + '\'' +
                ", fullSpell='" + fullSpell + '\'' +
                ", avatar=" + avatar +
                ", group_status=" + group_status +
                '}';
    }
}
