/*
 * Wraps a list of Serializable items, each holding a single gridview string; neither class
 * overrides toString.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取轮播图片
 */

public class GridViewEntity extends BaseEntity{
    public List<GridViewItems> items;

    public static class GridViewItems implements Serializable{

        public String gridview;

    }
}
