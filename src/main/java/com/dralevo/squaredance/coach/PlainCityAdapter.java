/*
 * ListView adapter that shows each CityInfo's name in a reused row and hides the bottom divider on
 * the last row. getItem returns null, so callers must read the list they passed in; getItemId is
 * just the position.
 */
package com.dralevo.squaredance.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class PlainCityAdapter extends BaseAdapter {

    Context context;
    List<CityInfo> cities;

    public PlainCityAdapter(Context context, List<CityInfo> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_friend, parent, false);
        }
        CityInfo city = cities.get(position);
        TextView nameView = (TextView) ViewCache.findViewCached(convertView, R.id.tv_name);
        nameView.setText(city.city);
        View bottomView = ViewCache.findViewCached(convertView, R.id.view_bottom);
        // Visibility is reset first because a recycled row may come from the last position with
        // its divider hidden.
        bottomView.setVisibility(View.VISIBLE);
        if (position == getCount() - 1) {
            bottomView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
