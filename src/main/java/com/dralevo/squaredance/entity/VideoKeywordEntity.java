/*
 * Holds keyword results under res_data: a count and a list of entries, each an id, a key_word and
 * its own count.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class VideoKeywordEntity extends BaseEntity {

    public VideoKeywordData res_data;

    public static class VideoKeywordData {
        public int count;
        public List<VideoKeywordIten> list; //Keyword

        /**
         * Nested inside VideoKeywordData, so code outside must name it
         * VideoKeywordEntity.VideoKeywordData.VideoKeywordIten.
         */
        public static class VideoKeywordIten {
            public int count;
            public String id;
            public String key_word;
        }
    }
}
