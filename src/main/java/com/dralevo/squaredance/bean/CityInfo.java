/*
 * City entry for the city switcher, holding id, name, pinyin, pinyin initial and an activation
 * flag as a string, and ordered by the initial.
 */
package com.dralevo.squaredance.bean;

import com.dralevo.squaredance.util.StringUtil;

import java.io.Serializable;

/**
 * 城市切换item
 */
public class CityInfo implements Serializable,Comparable<CityInfo> {
    ///事业部分id
    public String id;
    ///城市名称
    public String city;
    ///拼音
    public String name_py;
    ///拼音首字母
    public String name_py_first;
    ///是否开启
    public String is_activate;

    @Override
    public int compareTo(CityInfo another) {
        int result=0;
        // If either initial is empty, the result stays 0 and the pair counts as equal.
        if(!StringUtil.isEmpty(this.name_py_first)&&!StringUtil.isEmpty(another.name_py_first)){
            result = this.name_py_first.compareTo(another.name_py_first);
        }
        return  result;
    }
}
