/*
 * Record of one video download: URL, name, video id, cover image, save path, progress, state, and
 * the byte counts current and total. init sets the identity and status fields, while the counts
 * and path are set separately. It repeats the id and longtime fields of BaseDaoBean instead of
 * extending it.
 */
package com.dralevo.squaredance.bean;

import java.io.Serializable;

public class VideoDownload implements Serializable{
    public int id;
    public long  current;//当前进度

    /**
     * Creation time in milliseconds, taken when the object is built.
     */
    public long longtime= System.currentTimeMillis();
    public String download_url;//视频下载地址
    public String video_name;//视频下载名字
    public String video_id;//学习人课程id
    /**
     * Stored on its own; nothing here derives it from current and total.
     */
    public int progress;//下载进度
    public int state;//下载状态
    public String video_pic;//视频缓存图片
    public long  total;// video_size 视频大小
    /**
     * 下载路径
     **/
    public String download_path;
    /**
     * Leaves current, total, download_path and id untouched.
     */
    public void init(String video_id, String download_url, int progress, int state, String video_name, String video_pic){
        this.video_id= video_id;
        this.download_url= download_url;
        this.progress= progress;
        this.state= state;
        this.video_name=video_name;
        this.video_pic= video_pic;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "VideoDownload{" +
                "current=" + current +
                ", id=" + id +
                ", longtime=" + longtime +
                ", download_url='" + download_url + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_id='" + video_id + '\'' +
                ", progress=" + progress +
                ", state=" + state +
                ", video_pic='" + video_pic + '\'' +
                ", total=" + total +
                ", download_path='" + download_path + '\'' +
                '}';
    }
}
