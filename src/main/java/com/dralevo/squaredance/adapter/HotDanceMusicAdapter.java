/*
 * Renders a ranked list of dance music, one row per entry, showing its rank and audio name. The
 * top three positions get icon ranks and the rest get a two-digit text rank. The last row hides
 * its divider. Each bind resets the visibility of both rank views before choosing one, because
 * rows are recycled across positions.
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
import com.dralevo.squaredance.entity.HotDanceMusicEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class HotDanceMusicAdapter extends BaseAdapter {

    private Context context;
    private List<HotDanceMusicEntity.HotDanceMusicItem> items;
    /**
     * Positions below this value get a leading zero, so ranks 4 to 9 print as 04 to 09, and
     * position 9 prints 10 with no padding.
     */
    private int zeroPadLimit = 9;
    private LayoutInflater inflater;

    public HotDanceMusicAdapter(Context context, List<HotDanceMusicEntity.HotDanceMusicItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public List<HotDanceMusicEntity.HotDanceMusicItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    public HotDanceMusicEntity.HotDanceMusicItem getItemAt(int pos){
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_dance_music_item, null);
        }

        TextView tvCountNo = (TextView) ViewCache.findViewCached(convertView, R.id.tv_count_no);
        TextView tvDanceName = (TextView) ViewCache.findViewCached(convertView, R.id.tv_dance_name);
        ImageView ivCountNo = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_count_no);
        View divider = ViewCache.findViewCached(convertView, R.id.divider);

        // The item is fetched before any view state is touched, so a pos outside the list throws
        // here, from List.get.
        HotDanceMusicEntity.HotDanceMusicItem item = items.get(pos);

        int count = items.size();
        Logger.d("HotDanceMusicAdapter", "size=>" + count);

        // Only the final row hides the divider. Every other row sets it visible again, which
        // matters when a view recycled from the last row is reused higher up.
        if(pos == count -1){
            divider.setVisibility(View.GONE);
        }else{
            divider.setVisibility(View.VISIBLE);
        }

        // Both rank views are hidden first so that a recycled row never shows the icon and the
        // text together.
        ivCountNo.setVisibility(View.GONE);
        tvCountNo.setVisibility(View.GONE);

        // Positions 0, 1 and 2 map to the first, second and third icon resources.
        if(pos == 0){
            ivCountNo.setVisibility(View.VISIBLE);
            ivCountNo.setImageResource(R.mipmap.home_icon_one);
        }else if( pos == 1){
            ivCountNo.setVisibility(View.VISIBLE);
            ivCountNo.setImageResource(R.mipmap.home_icon_two);
        }else if(pos == 2){
            ivCountNo.setVisibility(View.VISIBLE);
            ivCountNo.setImageResource(R.mipmap.home_icon_three);
        } else{
            tvCountNo.setVisibility(View.VISIBLE);
            // For example, pos 3 gives "04", pos 8 gives "09" and pos 9 gives "10". The shown rank
            // is always pos + 1.
            if (pos < zeroPadLimit) {
                tvCountNo.setText("0" + (pos + 1));
            } else {
                tvCountNo.setText("" + (pos + 1));
            }
        }

        tvDanceName.setText(item.audio_name);

        return convertView;
    }
}
