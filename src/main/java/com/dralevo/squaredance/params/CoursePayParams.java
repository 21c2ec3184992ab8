/*
 * Serializable holder for course payment fields, including pay_way, coupons and course_id.
 */
package com.dralevo.squaredance.params;

import java.io.Serializable;

public class CoursePayParams implements Serializable {
    public String user_id;
    public String number;
    public int pay_way;
    public String phone;
    public String coupons;
    public String course_id;
}
