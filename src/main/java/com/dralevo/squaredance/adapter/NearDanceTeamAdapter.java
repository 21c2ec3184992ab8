/*
 * Fills adapter_near_dance_team rows through BaseListAdapter. getCount reports ten rows whatever
 * items holds, and initHolder and bindHolder are empty.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;

import com.dralevo.squaredance.R;

import java.util.List;

public class NearDanceTeamAdapter extends BaseListAdapter<Object> {

    public NearDanceTeamAdapter(Context context, List<Object> items) {
        super(context, items, R.layout.adapter_near_dance_team);
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public void initHolder(BaseListAdapter.CommonViewHolder holder) {

    }

    @Override
    public void bindHolder(BaseListAdapter.CommonViewHolder holder, int position) {

    }
}
