/*
 * Offers a static lookup of the stored position for a video id, delegating to
 * FindVideoPositionTask so the result arrives asynchronously.
 */
package com.dralevo.squaredance.dao;

import com.dralevo.squaredance.bean.VideoPosition;
import com.dralevo.squaredance.listener.OnDaoTListener;

public class VideoPositionDao extends BaseDao {

    public static void find(String videoId, OnDaoTListener<VideoPosition> onDaoFindListener) {
        new FindVideoPositionTask(videoId, onDaoFindListener).execute();
    }

}
