/*
 * Holds a list of web video channels under res_data, each with a channel id and name, stat, title,
 * description and web_video_url, all strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class WebVideoLiveEntity extends BaseEntity {

    public WebVideoData res_data;


    public static class WebVideoData implements Serializable {
        public List<WebVideoLive> list;
    }

    public static class WebVideoLive implements Serializable {
        public String channel_id;
        public String channel_name;
        public String stat;
        public String video_desc;
        public String video_title;
        public String web_video_url;

    }
}
