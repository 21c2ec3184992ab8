/*
 * Holds earnings as an int dance_ticket and a float money, which stores decimals such as 0.1 only
 * approximately.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

/**
 * 我的收益
 */
public class MyProfitEntity extends BaseEntity {
    public MyProfitDate res_data;

    public static class MyProfitDate implements Serializable {
        public int dance_ticket;
        public float money;
    }
}
