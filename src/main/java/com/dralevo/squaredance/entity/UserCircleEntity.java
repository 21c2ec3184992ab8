/*
 * Holds one user's circle data: OverView carries header fields and a list of posts, and each post
 * can say whether it has likes, whether it has comments and whether a given user liked it by
 * scanning its like_list.
 */
package com.dralevo.squaredance.entity;

import android.text.TextUtils;

import java.util.List;

public class UserCircleEntity extends BaseEntity {
    public static class OverView {
        public String bg_image;
        public int count;
        public String nickname;
        public String avatar;
        public List<UserCircleItem> list;

        @Override
        public String toString() {
            return "OverView{" +
                    "bg_image='" + bg_image + '\'' +
                    ", count=" + count +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", list=" + list +
                    '}';
        }
    }

    public static class UserCircleItem {
        public String creatime;
        public String dynamic_id;
        public String from_url;
        public String type;
        public String content;
        public List<LikeItem> like_list;
        public List<CommentItem> comm_list;
        public List<String> pic_list;

        /**
         * Returns false both for a null like_list and for an empty one, so callers need no
         * separate null check.
         */
        public boolean hasLike() {
            return like_list != null && like_list.size() > 0;
        }

        /**
         * Same rule as hasLike, applied to comm_list.
         */
        public boolean hasComment() {
            return comm_list != null && comm_list.size() > 0;
        }

        /**
         * Returns false at once for a null or empty id or when there are no likes; otherwise it
         * compares the id with each like's user_id. Example: likes from users "5" and "9" with id
         * "9" give true, with id "7" give false.
         */
        public boolean isCurUserLike(String currentUserId) {
            if (TextUtils.isEmpty(currentUserId) || !hasLike()) {
                return false;
            }
            boolean like = false;
            // Walks the whole list without stopping at the first match; the result is the same,
            // only the amount of work differs.
            for (LikeItem item : like_list) {
                if (currentUserId.equals(item.user_id)) {
                    like = true;
                }
            }
            return like;
        }

    }

}
