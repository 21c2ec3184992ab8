/*
 * Holds a user's saved videos: a count, and records with record id, user id, time, video id, video
 * name and picture path.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class CollectEntity extends BaseEntity {
    public CollectData res_data;

    public static class CollectItem implements Serializable {
        public String record_id;
        public String user_id;
        public String record_time;
        public String video_id;
        public String video_name;
        public String pic_path;

        /**
         * Each setter only assigns its public field, with no validation or conversion.
         */
        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setRecord_time(String record_time) {
            this.record_time = record_time;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setVideo_name(String video_name) {
            this.video_name = video_name;
        }

        public void setPic_path(String pic_path) {
            this.pic_path = pic_path;
        }

        @Override
        public String toString() {
            // Prints every field, so one log line shows a whole record.
            return "CollectItem{" +
                    "record_id='" + record_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", record_time='" + record_time + '\'' +
                    ", video_id='" + video_id + '\'' +
                    ", video_name='" + video_name + '\'' +
                    ", pic_path='" + pic_path + '\'' +
                    '}';
        }
    }

    public static class CollectData implements Serializable {
        public int count;
        public List<CollectItem> list;
    }
}
