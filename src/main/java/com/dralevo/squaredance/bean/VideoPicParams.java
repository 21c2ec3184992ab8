/*
 * Holds the parameters for one video picture: a cover flag, a visit URL and, when the
 * three-argument constructor is used, a picture id.
 */
package com.dralevo.squaredance.bean;

public class VideoPicParams {

    public int is_cover;
    public String visit_url;
    public String video_pic_id;

    /**
     * This constructor leaves video_pic_id null.
     */
    public VideoPicParams(int is_cover, String visit_url) {
        this.is_cover = is_cover;
        this.visit_url = visit_url;
    }

    public VideoPicParams(int is_cover, String visit_url, String video_pic_id) {
        this.is_cover = is_cover;
        this.visit_url = visit_url;
        this.video_pic_id = video_pic_id;
    }

}
