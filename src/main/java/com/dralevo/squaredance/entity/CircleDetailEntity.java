/*
 * Holds a single circle feed entry as the response body.
 */
package com.dralevo.squaredance.entity;

public class CircleDetailEntity extends BaseEntity {

    public DanceCircleItem res_data;

}
