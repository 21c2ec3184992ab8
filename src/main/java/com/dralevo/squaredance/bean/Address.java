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
     * Orders by pinyin. A null pinyin sorts before any non-null pinyin, and two null pinyins are
     * equal.
     */
    @Override
    public int compareTo(Address another) {
        if (pinyin != null) {
            if (another.pinyin == null) {
                return 1;
            }
            return this.pinyin.compareTo(another.pinyin);
        }
        return another.pinyin == null ? 0 : -1;
    }

}
