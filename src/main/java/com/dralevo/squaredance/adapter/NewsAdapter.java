/*
 * Shows news grouped into rows. Each row has a time header and a nested MyNotScrollListView whose
 * NewsActivitiesAdapter lists that group's sublist. getView reuses an existing nested adapter by
 * swapping in new data, and tags the nested list with its row index. A shared item click listener
 * reads that tag to find the group and takes the tapped entry's info_url. It then opens
 * WebNewsActivity with that URL and a fixed title.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.WebNewsActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.MyNotScrollListView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> newsItems;

    public NewsAdapter(Context context, ArrayList<NewsActivitiesEntity.NewsActivityItem> newsItems) {
        this.context = context;
        this.newsItems = newsItems;
    }

    @Override
    public int getCount() {
        // A null news list counts as zero rows.
        return newsItems != null ? newsItems.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return newsItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_adapter, null);
        }
        TextView tv_time_news = (TextView) ViewCache.findViewCached(convertView, R.id.tv_time_news);
        MyNotScrollListView list = (MyNotScrollListView) ViewCache.findViewCached(convertView, R.id.list);

        NewsActivitiesEntity.NewsActivityItem item = newsItems.get(position);

        List<NewsActivitiesEntity.NewsActivities> listActivities = item.sublist;
        // The header uses the first entry's pub_time, which must parse as a long or
        // NumberFormatException is thrown. With a null or empty sublist the header is cleared.
        if (listActivities != null && listActivities.size() > 0) {


            tv_time_news.setText(com.dralevo.squaredance.utils.DateUtil.getDate(Long.parseLong(listActivities.get(0).pub_time)));
        } else {
            tv_time_news.setText("");
        }
        // A recycled row already has a nested adapter, which is refilled and notified. A newly
        // inflated row gets its own adapter.
        NewsActivitiesAdapter activitiesAdapter = (NewsActivitiesAdapter) list.getAdapter();
        if (activitiesAdapter == null) {
            list.setAdapter(new NewsActivitiesAdapter(context, item.sublist));
        } else {
            activitiesAdapter.setNews(item.sublist);
            activitiesAdapter.notifyDataSetChanged();
        }
        // the row index is read back by the item click listener
        list.setTag(position);
        // One listener instance serves every nested list and tells the rows apart only by that
        // tag.
        list.setOnItemClickListener(itemClickListener);
        return convertView;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.d("onItemClick");
            // The tag is the outer row index, while position indexes that row's sublist. For
            // example, tapping the third entry of row 2 gives p = 2 and position = 2.
            int p = (int) parent.getTag();
            Logger.d("p:" + p);
            Logger.d("position:" + position);
            String info_url = "";
            // A failed lookup, such as a null sublist, is reported to ErrorReporter and leaves
            // info_url empty. WebNewsActivity is still started with that empty URL.
            try {
                NewsActivitiesEntity.NewsActivityItem parentitem = newsItems.get(p);
                List<NewsActivitiesEntity.NewsActivities> listActivities = parentitem.sublist;
                NewsActivitiesEntity.NewsActivities entry = listActivities.get(position);
                 info_url = entry.info_url;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }


            Logger.d("info_url:" + info_url);
            Intent intent = new Intent(context, WebNewsActivity.class);
            // The title extra is always the same fixed string, whatever entry was tapped.
            intent.putExtra("title", "资讯详情");
            intent.putExtra("info_url", info_url);

            context.startActivity(intent);

        }
    };
}
