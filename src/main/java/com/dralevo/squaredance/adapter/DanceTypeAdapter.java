/*
 * Binds a list of video category items to list rows, each showing the item's name and a checked or
 * unchecked image picked from its isCheck flag. A row view is inflated only when none is offered
 * for reuse, and its child views are found through ViewCache. The adapter keeps a reference to the
 * caller's list, so changes to isCheck appear once the list redraws.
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
import com.dralevo.squaredance.entity.VideoCateEntity.VideoCateItem;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

/**
 * 舞蹈类型选择的适配器
 *
 */
public class DanceTypeAdapter extends BaseAdapter {

	private Context context;
	private List<VideoCateItem> videoCateItemList;

	/**
	 * Instantiates a new Dance type adapter.
	 * 
	 * @param videoCateItemList
	 *            the dance type items
	 */
	public DanceTypeAdapter(Context context, List<VideoCateItem> videoCateItemList) {
		this.context = context;
		this.videoCateItemList = videoCateItemList;
	}

	@Override
	public int getCount() {
		return videoCateItemList.size();
	}

	@Override
	public VideoCateItem getItem(int position) {
		return videoCateItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than identifying an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the layout root's own layout_ attributes are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dance_type_choice, null);
		}
		VideoCateItem videoCateItem = videoCateItemList.get(position);
		final ImageView check = ViewCache.findViewCached(convertView, R.id.iv_choice);

		TextView tv_dance_type = ViewCache.findViewCached(convertView, R.id.tv_dance_type);
		tv_dance_type.setText(videoCateItem.item_name);
		// Both branches set the image because a reused view may still show the previous item's
		// state.
		if (videoCateItem.isCheck) {
			check.setImageResource(R.drawable.choice_s);
		} else {
			check.setImageResource(R.drawable.choice);
		}
		return convertView;
	}

}
