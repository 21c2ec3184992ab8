/*
 * Holds a coach's profile and course list: an intro video, a remark, identity, location, labels
 * and courses. Each course implements CoachContract.ClassItem, so views can show it without
 * knowing this response format.
 */
package com.dralevo.squaredance.entity;

import com.dralevo.squaredance.contract.CoachContract;

import java.util.List;

public class CoachCourseEntity extends BaseEntity {

    public CoachCourseData res_data;

    public static class CoachCourseData {
        public int record_count;
        public String video_url;
        public String video_pic;
        public String remark;
        public String choreographer_id;

        public String choreographer_name;
        public String avatar_address;
        public String city_id;
        public String area;
        public List<CourseData> list;
        public List<Labels> labels;

        /**
         * Leaves out video_url, video_pic, area and labels.
         */
        @Override
        public String toString() {
            return "CoachCourseData{" +
                    "record_count=" + record_count +
                    ", remark='" + remark + '\'' +
                    ", choreographer_id='" + choreographer_id + '\'' +
                    ", choreographer_name='" + choreographer_name + '\'' +
                    ", avatar_address='" + avatar_address + '\'' +
                    ", city_id='" + city_id + '\'' +
                    ", list=" + list +
                    '}';
        }
    }

    /**
     * One label of the coach, with level, type and certification values and a position.
     */
    public static class Labels {
        public String choreographer_level;//	编导讲师等级
        public String choreographer_level_type;	//编导讲师类型
        public String choreographer_certification;//编导讲师认证状态
        public String choreographer_id;
        public String label_name;
        public String position;
    }

    /**
     * The ClassItem getters map the picture to course_url and the link to course_jump_url.
     */
    public static class CourseData implements CoachContract.ClassItem {
        public int course_id;
        public int row_num;
        public String course_name;
        public String course_resume;
        public double price;
        public String course_url;
        public String course_jump_url;

        @Override
        public String toString() {
            // row_num and course_jump_url are not printed.
            return "CourseData{" +
                    "course_id=" + course_id +
                    ", course_name='" + course_name + '\'' +
                    ", course_resume='" + course_resume + '\'' +
                    ", price=" + price +
                    ", course_url='" + course_url + '\'' +
                    '}';
        }

        @Override
        public String getClassPic() {
            return course_url;
        }

        @Override
        public String getClassName() {
            return course_name;
        }

        /**
         * Converts the double with String.valueOf, so a price of 30 shows as "30.0", with no
         * rounding or currency sign.
         */
        @Override
        public String getClassPrice() {
            return String.valueOf(price);
        }

        @Override
        public String getClassUrl() {
            return course_jump_url;
        }
    }

    @Override
    public String toString() {
        return "CoachCourseEntity{" +
                "res_data=" + res_data +
                '}';
    }
}
