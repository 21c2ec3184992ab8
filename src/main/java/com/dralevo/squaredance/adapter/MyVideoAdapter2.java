/*
 * Shows watched videos as cells with a picture and a name, inflating item_my_video on each
 * createItemView call. bindView gives the picture a 1dp side margin that alternates with position
 * parity. It then loads the picture after passing its path and 360 through
 * ImageUrlUtils.appendImageWidth.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.List;

public class MyVideoAdapter2 extends GenericListAdapter<VideoWatch> {

	public MyVideoAdapter2(Context context, List<VideoWatch> data) {
		super(context, data);
	}
	
	@Override
	public View createItemView(int position) {
		return inflater.inflate(R.layout.item_my_video, null);
	}

	@Override
	public void bindView(View view, VideoWatch data, int position) {
		ImageView iv_pic = (ImageView)ViewCache.findViewCached(view, R.id.iv_pic);
		TextView tv_name = (TextView)ViewCache.findViewCached(view, R.id.tv_name);
		RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		// Even positions (0, 2, …) get a 1dp right margin and odd ones a 1dp left margin. Both
		// branches set all four sides, so no margin from an earlier bind remains.
		if (position%2==0) {
			lp.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0);
		}else {
			lp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.d_1dp), 0, 0, 0);
		}
		iv_pic.setLayoutParams(lp);
		
		tv_name.setText(data.video_name);
		ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(data.pic_path, 360), iv_pic);
	}
}
