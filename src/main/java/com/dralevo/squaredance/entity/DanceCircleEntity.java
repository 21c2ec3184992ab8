/*
 * Holds one page of a circle feed: a background image, an avatar and nickname, a count and the
 * entries. DanceCirclePresenter2 reads the avatar, nickname and list.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class DanceCircleEntity extends BaseEntity {

    public OverView res_data;

    @Override
    public String toString() {
        return "DanceCircleEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class OverView {
        public String bg_image;
        public String avatar;
        public String nickname;
        public int count;
        public List<DanceCircleItem> list;

        @Override
        public String toString() {
            // Leaves out avatar and nickname, and prints count in quotes even though it is an int.
            return "OverView{" +
                    "bg_image='" + bg_image + '\'' +
                    ", count='" + count + '\'' +
                    ", list=" + list +
                    '}';
        }
    }

}
