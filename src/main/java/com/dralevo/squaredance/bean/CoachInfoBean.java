/*
 * Data for a coach profile: head and cover images, follower, following and dance counts, follow
 * state, intro video and text, rank strings, a rank map and a list of classes. ClassInfo is the
 * class item. It exposes its picture, name, price and link through the CoachContract.ClassItem
 * getters, so views read classes through that interface and not through this bean.
 */
package com.dralevo.squaredance.bean;

import com.dralevo.squaredance.contract.CoachContract;

import java.util.List;
import java.util.Map;

public class CoachInfoBean {
    public String head_url;
    public String cover_url;
    public String nick_name;
    public String location;
    public int fans_number;
    public int attention_number;
    public int dance_number;
    public boolean isAttention;
    public String video_pic;
    public String video_url;
    public String about;
    public String about_html_data;
    public boolean isShowLive;
    public String pw_rank;
    public String pw_rank2;
    public String gcw_rank;
    public String gcw_rank2;
    public Map<String, String> rankMap;
    public List<ClassInfo> classInfoList;


    /**
     * The fields are package-private and have no setters, so outside this package an item's values
     * come only from its constructor.
     */
    public static class ClassInfo implements CoachContract.ClassItem {
        String classPic;
        String className;
        String classPrice;
        String classUrl;

        public ClassInfo(String classPic, String className, String classPrice, String classUrl) {
            this.classPic = classPic;
            this.className = className;
            this.classPrice = classPrice;
            this.classUrl = classUrl;
        }

        @Override
        public String getClassPic() {
            return classPic;
        }

        @Override
        public String getClassName() {
            return className;
        }

        @Override
        public String getClassPrice() {
            return classPrice;
        }

        @Override
        public String getClassUrl() {
            return classUrl;
        }
    }

}
