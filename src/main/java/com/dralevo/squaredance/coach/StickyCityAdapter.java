/*
 * City list adapter with sticky section headers, built for the order buildCityIndex produces: the
 * located city at 0, 全国 at 1, then cities grouped by initial. convert draws the rows, while
 * getHeaderView and getHeaderId give each row its section. Rows with the same header id share one
 * header.
 */
package com.dralevo.squaredance.coach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.view.stickylistheaders.StickyHeaderAdapter;

import java.util.List;

public class StickyCityAdapter extends CommonAdapter<CityInfo> implements StickyHeaderAdapter {

    public StickyCityAdapter(Context context, List<CityInfo> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void initViews(CommonAdapter.CommonViewHolder vh) {
        vh.cacheView(R.id.tv_name);
        vh.cacheView(R.id.view_bottom);
    }

    @Override
    public void convert(CommonAdapter.CommonViewHolder vh, int position) {
        TextView nameView = vh.getTextView(R.id.tv_name);
        View bottomView = vh.findView(R.id.view_bottom);
        CityInfo city = items.get(position);
        nameView.setText(city.city);
        bottomView.setVisibility(View.VISIBLE);
        // Row 0 gets the location icon and no divider. Other rows clear the icon, which a recycled
        // row may still carry.
        if (position == 0) {
            bottomView.setVisibility(View.GONE);
            nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_chengshixuanzhe_dingwei, 0, 0, 0);
            nameView.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 6.0F));
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // The divider is hidden on the last row and on the last row of each initial group. A
            // null initial throws, is caught, and leaves the divider visible.
            if (position < items.size() - 1) {
                try {
                    if (!city.name_py_first.equals(items.get(position + 1).name_py_first)) {
                        bottomView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.city_serch_view_item_title, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_title);
        CityInfo city = items.get(position);
        if (position == 0) {
            tv.setText("当前定位");
        } else if (1 == position) {
            tv.setText("#");
        } else {
            // The title is cleared before the early returns so a recycled header never shows a
            // stale letter.
            tv.setText("");
            if (StringUtil.isEmpty(city.name_py_first)) {
                return convertView;
            }
            char pyChar = city.name_py_first.charAt(0);
            // Initials outside 'A'..'[' return early, leaving the title empty.
            if (pyChar < 'A' || pyChar > '[') {
                return convertView;
            }
            tv.setText(String.valueOf(pyChar));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Header ids are 0 for the located city, 35 (the code of '#') for 全国, and otherwise the
        // initial's char code, such as 66 for 'B'. An empty or out-of-range initial, or an
        // out-of-range position, returns 0 and so shares the located city's header.
        long indexChar = 0;
        try {
            CityInfo city = items.get(position);
            if (position == 0) {
                indexChar = 0;
            } else if (1 == position) {
                indexChar = 35;
            } else {
                if (StringUtil.isEmpty(city.name_py_first)) {
                    return indexChar;
                }
                indexChar = city.name_py_first.charAt(0);
                if (indexChar < 'A' || indexChar > '[') {
                    return 0;
                }
            }
        } catch (Exception e) {
        }

        return indexChar;
    }
}
