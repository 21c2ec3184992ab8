/*
 * Describes one video picture with an id, a path and an int is_cover, and is the class that
 * VideoListEntity and VideoDetailsEntity refer to.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class VideoPic implements Serializable {
    public String video_pic_id;
    public String pic_path;
    public int is_cover;
}
