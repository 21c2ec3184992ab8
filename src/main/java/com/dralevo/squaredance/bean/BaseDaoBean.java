/*
 * Base for stored records: an int id plus the creation time in milliseconds, taken when the object
 * is built.
 */
package com.dralevo.squaredance.bean;

import java.io.Serializable;

/**
 * DAO表基类
 */
public class BaseDaoBean implements Serializable {
    public int id;

    public long longtime = System.currentTimeMillis();
}
