/*
 * Provides 20 rows of the adapter_video_rank layout whatever the data set holds. initHolder and
 * bindHolder do nothing, so each row appears as inflated.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;

import com.dralevo.squaredance.R;

import java.util.List;

public class VideoRankAdapter extends BaseListAdapter<Object> {

    public VideoRankAdapter(Context context, List<Object> dataSet) {
        super(context, dataSet, R.layout.adapter_video_rank);
    }

    @Override
    public void initHolder(CommonViewHolder holder) {

    }

    @Override
    public void bindHolder(CommonViewHolder holder, int position) {

    }

    @Override
    public int getCount() {
        return 20;
    }
}
