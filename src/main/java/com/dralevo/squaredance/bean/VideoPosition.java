/*
 * Stores a playback position for one video id, so a later session can resume from it.
 */
package com.dralevo.squaredance.bean;

public class VideoPosition extends BaseDaoBean {

    public long position;
    public String video_id;

    /**
     * Sets both fields at once, so a single instance can be reused for another video.
     */
    public void init(long position, String videoId) {
        this.position = position;
        video_id = videoId;
    }

    @Override
    public String toString() {
        return "VideoPosition{" +
                "position=" + position +
                ", video_id='" + video_id + '\'' +
                '}';
    }

}
