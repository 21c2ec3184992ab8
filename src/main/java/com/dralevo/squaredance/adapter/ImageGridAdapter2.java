/*
 * Backs an image picker grid in which an optional camera tile takes position 0 and every other
 * cell shows an Image with a selection checkmark and mask. While the camera tile is shown,
 * positions map to the image list with an offset of one. The selection is a separate list changed
 * by toggleSelection, selectByPaths and setImages. Cell size comes from setItemSize, and
 * thumbnails load only once that size is positive, from a thumbnail file if one exists, otherwise
 * through VideoThumbnailLoader.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.VideoThumbnailLoader;

import me.nereo.multi_image_selector.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {
    private boolean showCamera = true;
    private boolean showCheckmark = true;

    private int itemSize;
    /**
     * One instance is shared by every cell. It starts as MATCH_PARENT both ways and becomes
     * itemSize by itemSize when setItemSize gets a new value.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    private LayoutInflater inflater;
    private Activity activity;
    private List<Image> images = new ArrayList<Image>();
    /**
     * contains and remove rely on Image.equals to find a selected image.
     */
    private List<Image> selectedImages = new ArrayList<Image>();

    public ImageGridAdapter2(Activity context, boolean showCamera) {
        activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Show the checkmark on image items, the default value is true
     */
    public void setShowCheckmark(boolean b) {
        // Nothing is redrawn here; cells pick up the new setting the next time they bind.
        showCheckmark = b;
    }

    public void setShowCamera(boolean b) {
        // Changing the flag shifts every image by one position and changes getCount, so it
        // redraws. An unchanged flag returns early.
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void toggleSelection(Image image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths match the loaded images case-insensitively. Unknown paths are skipped, and matches are
     * appended to the current selection. The list redraws only if the selection is non-empty
     * afterwards.
     */
    public void selectByPaths(ArrayList<String> paths) {
        for(String path :paths){
            Image image = findImageByPath(path);
            if(image!=null){
                selectedImages.add(image);
            }
        }

        if(selectedImages.size()>0){
            notifyDataSetChanged();
        }
    }

    private Image findImageByPath(String path){
        Image image;

        if ( images != null && images.size() > 0 ){
            for(Iterator<Image> _iterator = images.iterator() ; _iterator.hasNext() ; ){
                image = _iterator.next();
                if(image.path.equalsIgnoreCase(path)){
                    return image;
                }
            }
        }

        return null;
    }

    public void setImages(List<Image> imageList) {
        selectedImages.clear();

        // A non-empty list is adopted by reference, not copied. A null or empty argument empties
        // the current list instead, so images never becomes null.
        if (imageList != null && imageList.size() > 0) {
            images = imageList;
        } else {
            images.clear();
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        // The same size returns without rebuilding the params or redrawing.
        if (itemSize != size) {
            itemSize = size;
            itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        if ( showCamera && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getCount() {
        // For example, with the camera shown and 5 images the count is 6, and getItemAt(3) returns
        // images.get(2).
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public Image getItemAt(int index) {
        if (showCamera) {
            if (index == 0) {
                // The camera tile has no Image, and bind returns at once on null.
                return null;
            }
            return images.get(index - 1);
        } else {
            return images.get(index);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        ImageItemHolder holder = null;
        if ( type == 0 ) {
            // The camera cell is inflated fresh on every call with its tag cleared, so it never
            // carries an ImageItemHolder.
            view = inflater.inflate(R.layout.list_item_camera, viewGroup, false);
            view.setTag(null);
        } else if ( type == 1 ){
            if ( view == null ) {
                view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
                holder = new ImageItemHolder(view);
            } else {
                holder = (ImageItemHolder) view.getTag();
                // A recycled view without a holder tag is replaced by a newly inflated image cell,
                // not reused.
                if ( holder == null ){
                    view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
                    holder = new ImageItemHolder(view);
                }
            }
            if ( holder != null ) {
                holder.bind(getItemAt(i));
            }
        }

        /** Fixed View Size */
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
        // Only the height is compared. When it differs from itemSize, the cell gets the shared
        // itemLayoutParams.
        if ( lp.height != itemSize ) {
            view.setLayoutParams(itemLayoutParams);
        }

        return view;
    }

    class ImageItemHolder{

        ImageView imageView;
        ImageView checkmarkView;
        View maskView;

        ImageItemHolder(View itemView){
            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);
            maskView = itemView.findViewById(R.id.mask);

            // Storing the holder as the tag lets getView find it again when the view is reused.
            itemView.setTag(this);
        }

        void bind(final Image image) {
            if ( image == null ) return;
            if (showCheckmark) {
                checkmarkView.setVisibility(View.VISIBLE);
                if (selectedImages.contains(image)) {
                    checkmarkView.setImageResource(R.drawable.btn_selected);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    checkmarkView.setImageResource(R.drawable.btn_unselected);
                    maskView.setVisibility(View.GONE);
                }
            } else {
                checkmarkView.setVisibility(View.GONE);
            }

            imageView.setTag(image.path);
            File imageFile = new File(DanceFileUtil.getThumbnailPath(image.path));
            // Nothing is loaded while itemSize is 0, because Picasso's resize and the video loader
            // both take it as the target size.
            if ( itemSize > 0 ) {
                Logger.d("Jam","imageFile.exists():"+imageFile.exists());
                if(imageFile.exists()){
                    Picasso.with(activity).load(imageFile).placeholder(R.drawable.default_error).resize(itemSize, itemSize).into(imageView);
                }else{
                    // Cancelling first keeps an earlier Picasso load for a reused cell from
                    // replacing the placeholder or the video thumbnail.
                    Picasso.with(activity).cancelRequest(imageView);
                    imageView.setImageResource(R.drawable.default_error);
                    VideoThumbnailLoader.loadVideoThumbnail(activity, image.path, imageView, itemSize);
                }



            }
        }

    }

}
