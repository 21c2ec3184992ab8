/*
 * Phone-book entry that sorts by first spelling and is identified by phone number only. equals and
 * hashCode both depend only on phoneNumber, so two entries with the same number are treated as one
 * in hash-based collections, whatever their names.
 */
package com.dralevo.squaredance.bean;

import android.graphics.Bitmap;

/**
 * (输出)通讯录用户实体
 */
public class PhoneContact implements Comparable<PhoneContact> {
    public long contactsId;//通讯录id
    public String phoneNumber;//手机号码
    public String displayName;//显示名字
    public String firstSpell;//首字母拼写
    public String fullSpell;//完整拼写
    public Bitmap photo;//图片

    @Override
    public int compareTo(PhoneContact another) {
        // The firstSpell of both entries must be non-null.
        return this.firstSpell.compareTo(another.firstSpell);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof PhoneContact) {
            PhoneContact contact = (PhoneContact) object;
            // The receiver's phoneNumber must be non-null here; a null number in the argument just
            // gives false.
            result = this.phoneNumber.equals(contact.phoneNumber);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "contactsId=" + contactsId +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstSpell='" + firstSpell + '\'' +
                ", fullSpell='" + fullSpell + '\'' +
                ", photo=" + photo +
                '}';
    }
}
