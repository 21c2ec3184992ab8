/*
 * Serializable snapshot of a watched video, flattened from VideoDetailsEntity.VideoDetailsData.
 * init copies a details object into this record, and getVideoDetailsData rebuilds a details object
 * from it. The round trip is lossy: only the first picture's path survives, and it comes back as a
 * single cover picture. The id and longtime fields belong only to this record and are never copied
 * either way.
 */
package com.dralevo.squaredance.bean;

import com.dralevo.squaredance.entity.VideoDetailsEntity;
import com.dralevo.squaredance.entity.VideoPic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoWatch implements Serializable {
    public String access_url;
    public int id;
    /**
     * Set once, when the object is created. Neither init nor getVideoDetailsData touches it, so it
     * records when this snapshot was made, not the video's create_time.
     */
    public long longtime = System.currentTimeMillis();
    public String pic_path;
    public String user_id;
    public String video_id;
    public String video_name;
    public String item_id;
    public String group_id;
    public String video_url;
    public int like_count;
    public long create_time;
    public int comments_count;
    public int down_count;
    public int play_count;
    public int status;

    /**
     * Expects a non-null argument, since every line dereferences it. The id and longtime fields
     * are left unchanged.
     */
    public void init(VideoDetailsEntity.VideoDetailsData videoDetailsData) {
        access_url = videoDetailsData.access_url;
        comments_count = videoDetailsData.comments_count;
        create_time = videoDetailsData.create_time;
        down_count = videoDetailsData.down_count;
        group_id = videoDetailsData.group_id;
        item_id = videoDetailsData.item_id;
        like_count = videoDetailsData.like_count;
        // When the picture list is null or empty, pic_path keeps its previous value (null on a
        // fresh object) rather than being cleared.
        if (videoDetailsData.video_pic_list != null && videoDetailsData.video_pic_list.size() > 0) {
            pic_path = videoDetailsData.video_pic_list.get(0).pic_path;
        }
        play_count = videoDetailsData.play_count;
        status = videoDetailsData.status;
        user_id = videoDetailsData.user_id;
        video_id = videoDetailsData.video_id;
        video_name = videoDetailsData.video_name;
        video_url = videoDetailsData.video_url;
    }


    /**
     * Always returns a new details object whose picture list has exactly one entry. For example, a
     * video that arrived with three pictures comes back with one.
     */
    public VideoDetailsEntity.VideoDetailsData getVideoDetailsData() {
        VideoDetailsEntity.VideoDetailsData videoDetailsData = new VideoDetailsEntity.VideoDetailsData();
        videoDetailsData.access_url = access_url;
        videoDetailsData.comments_count = comments_count;
        videoDetailsData.create_time = create_time;
        videoDetailsData.down_count = down_count;
        videoDetailsData.group_id = group_id;
        videoDetailsData.item_id = item_id;
        videoDetailsData.like_count = like_count;
        List<VideoPic> video_pic_list = new ArrayList<>();
        // The single picture is marked is_cover = 1 even when pic_path is null, so callers get one
        // cover entry with a null path instead of an empty list.
        VideoPic videoPic = new VideoPic();
        videoPic.pic_path = pic_path;
        videoPic.is_cover = 1;
        video_pic_list.add(videoPic);
        videoDetailsData.video_pic_list = video_pic_list;
        videoDetailsData.play_count = play_count;
        videoDetailsData.status = status;
        videoDetailsData.user_id = user_id;
        videoDetailsData.video_id = video_id;
        videoDetailsData.video_name = video_name;
        videoDetailsData.video_url = video_url;
        return videoDetailsData;
    }

    @Override
    public String toString() {
        return "VideoWatch{" +
                "access_url='" + access_url + '\'' +
                ", id=" + id +
                ", longtime=" + longtime +
                ", pic_path='" + pic_path + '\'' +
                ", user_id='" + user_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", item_id='" + item_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", video_url='" + video_url + '\'' +
                ", like_count=" + like_count +
                ", create_time=" + create_time +
                ", comments_count=" + comments_count +
                ", down_count=" + down_count +
                ", play_count=" + play_count +
                ", status=" + status +
                '}';
    }
}
