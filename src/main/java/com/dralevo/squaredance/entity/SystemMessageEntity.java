/*
 * Holds system messages: res_data has a count and a list of items, each with an id, content, sent
 * time and a custom_info block of type, title and task fields.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SystemMessageEntity extends BaseEntity {

    public SystemMessageData res_data;

    public static class SystemMessageData implements Serializable {
        public int count;

        public List<SystemMessageItem> list;

    }

    public static class SystemMessageItem implements Serializable {
        public String msg_id;

        public String content;
        public String sent_time;

        public SystemMessageInfo custom_info;

        /**
         * Package-private, so only code in this package can call it; code elsewhere must use the
         * two-argument constructor.
         */
        SystemMessageItem(){}
        /**
         * Sets content and sent_time only, so msg_id and custom_info stay null.
         */
        public SystemMessageItem(String content,String sent_time){
            this.content=content;
            this.sent_time=sent_time;
        }

    }
    public static class SystemMessageInfo implements Serializable {
        public String msg_type;
        public String title;
        public String describe;
        public String task_type;
        /**
         * The only int in this block; every other field is a string.
         */
        public int task_id;
        public String video_id;
        public String type;


    }


}
