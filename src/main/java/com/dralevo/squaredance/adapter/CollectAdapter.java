/*
 * Backs MyShouCangActivity's list of collected videos with one row per CollectItem, showing a
 * thumbnail, a name and a delete label. Tapping delete opens a confirmation dialog. On confirm,
 * the item's video_id goes to cancelCollect on the ApiManager secondary provider. Only a
 * successful MapEntity response removes the item from the list, stores the new size as the user's
 * collect count, refreshes the rows and asks the activity to update its empty view. The list is
 * assigned by reference, so removals here also change the caller's list.
 */
package com.dralevo.squaredance.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loovee.common.utils.app.ToastUtil;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyShouCangActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.CollectEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

    /**
     * Backing data for every row. getCount, getView and the delete callback all read it, and
     * successful deletes shrink it in place.
     */
    public List<CollectEntity.CollectItem> list;
    public CollectEntity.CollectItem item;
    public MyShouCangActivity activity;

    /**
     * Reassigned on every getView call, so it holds only the holder of the row bound most
     * recently.
     */
    CollectViewHolder holder;

    public CollectAdapter(MyShouCangActivity activity, CollectEntity.CollectItem item,List<CollectEntity.CollectItem> list) {
        this.activity = activity;
        this.item = item;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public CollectEntity.CollectItem getItemAt(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they shift when an item is removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new holder is filled only for a freshly inflated row. A recycled row swaps it for the
        // holder stored in its tag at inflation.
        holder = new CollectViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_my_shoucang, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);

            final CollectEntity.CollectItem item = list.get(position);
            convertView.setTag(holder);
        } else {
            holder = (CollectViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind, so a recycled row acts on the position it is
        // currently bound to.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCustomTitle(LayoutInflater.from(activity).inflate(R.layout.dialog_shoucang_title,null));
                builder.setCancelable(false);
                // The item is resolved when delete is tapped, and the success callback removes
                // this exact object. It still does so if positions shift before the server
                // answers.
                final CollectEntity.CollectItem item = list.get(position);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancelCollect takes a list of video ids. Each delete sends just one.
                        List<String > vid = new ArrayList<>();
                        vid.add(item.video_id);

                        ApiManager.getInstance().getSecondaryProvider().cancelCollect(new ResultCallback() {
                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                ToastUtil.showToast(activity,"删除失败");
                            }

                            @Override
                            public void onSuccess(int successNo, String strMsg, Object object) {
                                MapEntity entity = (MapEntity) object;
                                // A non-success response shows the same toast as a network failure
                                // and leaves the list untouched.
                                if(entity.isSuccess()){
                                    list.remove(item);
                                    // For example, with 5 collected items a successful delete
                                    // leaves 4, and the stored collect count becomes 4.
                                    UserPrefs.getInstance().getUserInfo().setColCount(list.size());
                                    CollectAdapter.this.notifyDataSetChanged();
                                    activity.updateEmptyView();
                                }else {
                                    ToastUtil.showToast(activity,"删除失败");
                                }
                            }
                        },vid);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });
        holder.deleteView.setText("删除");

        holder.nameView.setText(list.get(position).video_name);
        String url = list.get(position).pic_path;
        // A width of 360 is appended to the picture URL through ImageUrlUtils before loading.
        ImageLoader.loadDefault(activity, ImageUrlUtils.appendImageWidth(url,360),holder.thumbView);
        return convertView;
    }

    class CollectViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView deleteView;
    }

}
