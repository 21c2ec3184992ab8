/*
 * Shows at most five news items in a ListView. The first row uses a large-picture layout with a
 * title, and later rows use a text-and-thumbnail layout. getItemViewType and getViewTypeCount tell
 * the list there are two kinds of row, so a recycled convertView passed to getView comes from the
 * same layout as the row being bound.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.entity.NewsActivitiesEntity.NewsActivities;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class NewsActivitiesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so that a null constructor argument still leaves a usable list.
     */
    private List<NewsActivities> newsList = new ArrayList<>();
    int itemWidth;

    public NewsActivitiesAdapter(Context context, List<NewsActivities> newsList) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        if (newsList != null) {
            this.newsList = newsList;
        }
        this.itemWidth = DeviceUtils.getScreenWidth(context);
    }

    /**
     * Null empties the list, as in the constructor. The adapter is not notified here, so the caller
     * must call notifyDataSetChanged.
     */
    public void setNews(List<NewsActivities> list) {
        this.newsList = list != null ? list : new ArrayList<NewsActivities>();
    }

    @Override
    public int getCount() {
        // Example: 8 items show 5 rows, 3 items show 3, and an empty list shows none.
        return newsList == null ? 0 : Math.min(5, newsList.size());
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 and every other position is type 1; type values must stay within 0
        // to getViewTypeCount() minus one.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position stays below the list size because getCount caps it there.
        NewsActivities item = newsList.get(position);
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_list_in_news_item_adapter2, null);
                }
                ImageView iv_item_pic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_item_pic);
                TextView tv_synopsis = (TextView) ViewCache.findViewCached(convertView, R.id.tv_synopsis);
                tv_synopsis.setText(item.title);
                // The top row's picture loads through loadDefault, while the other rows use
                // loadHead.
                ImageLoader.loadDefault(context, item.pic_url, iv_item_pic);
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_list_in_news_item_adapter, null);
                }
                TextView tv_text_content = (TextView) ViewCache.findViewCached(convertView, R.id.tv_text_content);
                ImageView iv_pic = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_pic);
                // Errors while setting the text or starting the image load in later rows are
                // passed to ErrorReporter, and the row is still returned. The top row has no such
                // guard.
                try {
                    tv_text_content.setText(item.title);
                    ImageLoader.loadHead(context, item.pic_url, iv_pic);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                break;
            default:
                break;
        }
        return convertView;
    }
}
