/*
 * Gives each row a join button whose click shows a toast with that row's position. The item string
 * itself is not shown.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.HashMap;
import java.util.List;

public class SearchMemberListAdapter extends GenericListAdapter<String> {


    /**
     * Maps each join button to the position it was last bound to; recycling a row overwrites that
     * button's entry.
     */
    HashMap<View, Integer> map = new HashMap<View, Integer>();

    public SearchMemberListAdapter(Context mContext, List<String> datas) {
        super(mContext, datas);
    }

    @Override
    public void bindView(View convertView, String item, int position) {
        final TextView tv_join_in = ViewCache.findViewCached(convertView, R.id.tv_join_in);
        map.put(tv_join_in, position);
        tv_join_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the button's latest position at click time; the entry always exists
                // because it is stored before the listener is set.
                int index = map.get(tv_join_in);
                ToastUtils.showShortToast(context, "点击位置：" + index);
            }
        });
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.adapter_search_member_list_item, null);
    }

}
