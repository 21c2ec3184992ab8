package com.dralevo.squaredance.bean;

/**
 * 地址bean
 */
public class Address implements Comparable<Address> {
    ///显示名字
    public String name;
    ///展示名字拼音，用于排序
    public String pinyin;
    public Address() {
        super();
    }

    public Address(String name) {
        super();
        this.name = name;
    }

    public Address(String name, String pinyin) {
        super();
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * Orders by pinyin. When this pinyin is null the result is -1 whatever the other is. When only
     * the other's pinyin is null, String.compareTo throws.
     */
    @Override
    public int compareTo(Address another) {
        if (pinyin != null) {
            return this.pinyin.compareTo(another.pinyin);
        }
        return -1;
    }

}
