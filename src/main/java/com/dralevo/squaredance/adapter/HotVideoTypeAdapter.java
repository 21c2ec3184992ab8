/*
 * Adapts a list of hot video type items to rows that each show a picture and a name. setItems
 * swaps the backing list and redraws. A null list gives zero rows, and getView reuses a recycled
 * row when one is passed in.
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
import com.dralevo.squaredance.entity.HotVideoListTypeEntity.HotVideoListTypeItem;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class HotVideoTypeAdapter extends BaseAdapter{
	
	private Context context;
	private List<HotVideoListTypeItem> items;
	private LayoutInflater inflater;
	
	public HotVideoTypeAdapter(Context context,List<HotVideoListTypeItem> list){
		this.context=context;
		this.items=list;
		inflater = LayoutInflater.from(context);
		
	}
	
	public void setItems(List<HotVideoListTypeItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. This keeps getView and getItemAt, which index items
		// directly, from being asked for any position while items is null.
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public HotVideoListTypeItem getItemAt(int position) {
		// The list is not checked here; a position is expected to be below getCount().
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; the ViewCache lookups below work on
			// either path.
			convertView = LayoutInflater.from(context).inflate(R.layout.videolist_type_item, null);
		}
		ImageView iv_pic = (ImageView)ViewCache.findViewCached(convertView, R.id.iv_pic);
		TextView tv_name = (TextView)ViewCache.findViewCached(convertView, R.id.tv_name);
		HotVideoListTypeItem item = items.get(position);
		// The picture path and the width 360 go through ImageUrlUtils.appendImageWidth before
		// loading.
		ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(item.pic_path, 360), iv_pic);
		tv_name.setText(item.video_name);
		return convertView;
	}
	
}
