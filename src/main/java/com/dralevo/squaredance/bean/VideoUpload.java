/*
 * Serializable record of one video upload job. It holds local paths, the name and description,
 * progress and state, plus the prefix, key and token fields. The constructor and initData fill the
 * same ten core fields. The id, prefixes, keys and token are never set here, so they must be
 * assigned directly before they are read.
 */
package com.dralevo.squaredance.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance can be passed whole, for example as an Intent extra, as
 * long as every field stays serializable.
 */
public class VideoUpload implements Serializable {
    public int id;
    public long longtime;
    public int progress;
    public int video_res;
    public String group_id;
    public String video_path;
    public String video_name;
    public String video_desc;
    public String item_id;
    public String image_path;
    public int video_state;
    public String image_prefix;
    public String video_prefix;
    public String video_key;
    public String image_key;
    public String video_token;

    public VideoUpload() {
    }

    /**
     * Delegates to initData, so constructing an object and re-initialising one set exactly the
     * same fields.
     */
    public VideoUpload(String group_id, long longtime, int progress, String video_desc, String video_name, String video_path, int video_state, String item_id, String image_path, int video_res) {
        initData(group_id, longtime, progress, video_desc, video_name, video_path, video_state, item_id, image_path, video_res);
    }

    /**
     * Overwrites only the ten listed fields. On a reused object, id, the prefixes, the keys and
     * the token keep their earlier values instead of being cleared.
     */
    public void initData(String group_id, long longtime, int progress, String video_desc, String video_name, String video_path, int video_state, String item_id, String image_path, int video_res) {
        this.group_id = group_id;
        this.longtime = longtime;
        this.progress = progress;
        this.video_desc = video_desc;
        this.video_name = video_name;
        this.video_path = video_path;
        this.video_state = video_state;
        this.item_id = item_id;
        this.image_path = image_path;
        this.video_res = video_res;
    }

    @Override
    public String toString() {
        // Prints every field, including video_token and the keys, so any log line built from this
        // includes them.
        return "VideoUpload{" +
                "id=" + id +
                ", longtime=" + longtime +
                ", progress=" + progress +
                ", video_res=" + video_res +
                ", group_id='" + group_id + '\'' +
                ", video_path='" + video_path + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_desc='" + video_desc + '\'' +
                ", item_id='" + item_id + '\'' +
                ", image_path='" + image_path + '\'' +
                ", video_state=" + video_state +
                ", image_prefix='" + image_prefix + '\'' +
                ", video_prefix='" + video_prefix + '\'' +
                ", video_key='" + video_key + '\'' +
                ", image_key='" + image_key + '\'' +
                ", video_token='" + video_token + '\'' +
                '}';
    }
}
