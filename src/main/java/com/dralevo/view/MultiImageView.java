/*
 * Lays out a list of image URLs either as one fitted image or as a grid of square cells, loads
 * each through ImageLoader and reports taps with the image position. Layout depends on a width
 * shared by all instances: until one has been measured, refreshViews shows only an empty
 * placeholder, and the first positive measurement makes onMeasure call setList again to compute
 * the cell size and rebuild. Row layouts and image views are cached between refreshes, indexed by
 * row and by image position. A single image needs setSrcSize called first, because its box comes
 * from fitSize.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片展示
 */
public class MultiImageView extends LinearLayout {

    /**
     * Static, so the first positive width measured by any instance is reused by all of them;
     * onMeasure only measures again while it is still 0.
     */
    public static int measuredWidth = 0;


    private int itemSize = 0;
    /**
     * Gap in pixels used as the right margin of each cell, the bottom margin of each row and the
     * top padding of the first row.
     */
    private int spacing = ViewUtils.dpToPx(getContext(), 3.0F);

    private List<LinearLayout> rowLayouts;
    private LinearLayout.LayoutParams rowParams;
    private LinearLayout.LayoutParams itemParams;
    private List<ImageView> imageViews;
    private ImageView singleImage;
    private OnItemClickListener onItemClickListener;
    private List<String> imageList;

    //宫格显示的一行的图片数
    private int columnCount = 3;

    /**
     * Source dimensions of the image, used only when the list holds exactly one URL.
     */
    private ImageSize srcSize;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void setSrcSize(ImageSize size) {
        srcSize = size;
    }

    /**
     * 设置图片url数据
     *
     * @param list 图片url数据
     */
    public void setList(List<String> list) {
        if (list == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        imageList = list;

        // Cell size is one third of the shared width minus the gap: with a width of 1080 and a 9
        // px gap each cell is 351 px square. Without a width the params stay unset and
        // refreshViews draws only the placeholder.
        if (MultiImageView.measuredWidth > 0) {
            itemSize = MultiImageView.measuredWidth / 3 - spacing;
            updateLayoutParams();
        }
        refreshViews();
    }

    public List<String> getImagesList() {
        return imageList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measurement with a positive width is kept; re-running setList then
        // replaces the placeholder with the real content.
        if (MultiImageView.measuredWidth == 0) {
            int width = measureSize(widthMeasureSpec);
            if (width > 0) {
                MultiImageView.measuredWidth = width;
                if (imageList != null && imageList.size() > 0) {
                    setList(imageList);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;

        // EXACTLY returns the given size; in the other modes the result is not positive, so
        // onMeasure keeps waiting for a later pass.
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, size);
                break;
        }
        return result;
    }

    private void updateLayoutParams() {
        // Only views created after this call pick up these params; cached rows and image views
        // keep the params they were first given.
        itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        itemParams.setMargins(0, 0, spacing, 0);

        rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, spacing);
    }

    private void refreshViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Detaching every row first lets the cached rows be attached again below without already
        // having a parent.
        removeAllViews();

        if (MultiImageView.measuredWidth == 0) {
            View view = new View(getContext());
            addView(view);
            return;
        }

        // An empty list leaves the view with no children.
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        // Cached image views are detached from their old rows because a position can move between
        // rows: position 2 sits in row 0 with three columns but in row 1 with two.
        if (rowLayouts != null) {
            for (LinearLayout layout : rowLayouts) {
                layout.removeAllViews();
            }
        }
        int picColor = getResources().getColor(R.color.bg_gray_press);
        final int imageSize = imageList.size();
        if (imageSize == 1) {
            String url = imageList.get(0);
            if (url == null) {
                url = "";
            }

            if (singleImage == null) {
                singleImage = new ImageView(getContext());
            }
            // The id comes from the URL hash, so two views showing the same URL get the same id.
            singleImage.setId(url.hashCode());
            singleImage.setBackgroundColor(picColor);

            // The single image is fitted between one third of the width, rounded, and twice that;
            // with a width of 1080 the bounds are 360 and 720.
            int singleImageWidth = (int) (MultiImageView.measuredWidth / 3.0 + 0.5);
            int maxSingleImageWidth = singleImageWidth * 2;

            ImageSize nSineImageSize = fitSize(srcSize, singleImageWidth, maxSingleImageWidth);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nSineImageSize.width, nSineImageSize.height);
            singleImage.setLayoutParams(params);


            String path = "";
            if (srcSize != null) {
                float wRatio = srcSize.width * 1.0f / nSineImageSize.width;
                float hRatio = srcSize.height * 1.0f / nSineImageSize.height;
                int w, h;
                if (wRatio > hRatio) {
                    w = (int) ((float) srcSize.width / hRatio);
                    path = ImageUrlUtils.appendImageWidth(url, 720);
                } else {
                    h = (int) ((float) srcSize.height / wRatio);
                    path = ImageUrlUtils.appendImageWidth(url, 720);
                }
            } else {
                path = ImageUrlUtils.appendImageWidth(url, 720);
            }
            singleImage.setImageBitmap(null);
            // Sized load into the fitted box, unlike the grid cells, which use a cropped load.
            ImageLoader.loadSizedByKey(getContext(), path, singleImage, nSineImageSize.width, nSineImageSize.height);
            // Position 0 is what the click listener reports for the single image.
            singleImage.setTag(R.id.tag_first, 0);
            singleImage.setOnClickListener(clickListener);

            addView(singleImage);
        } else {
            if (rowLayouts == null) {
                rowLayouts = new ArrayList<>();
                imageViews = new ArrayList<>();
            }

            // Four images form a 2x2 grid; every other count uses three columns.
            if (imageSize == 4) {
                columnCount = 2;
            } else
                columnCount = 3;

            // Ceiling division: 5 images in 3 columns give 5/3 = 1 plus 1 for the remainder, so 2
            // rows.
            int rows = imageSize / columnCount + (imageSize % columnCount > 0 ? 1 : 0);
            for (int i = 0; i < rows; i++) {
                LinearLayout rowLayout;
                // A row is created only when the cache is shorter than needed, so earlier rows are
                // reused across refreshes.
                if (rowLayouts.size() < i + 1) {
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setLayoutParams(rowParams);
                    rowLayouts.add(rowLayout);
                } else {
                    rowLayout = rowLayouts.get(i);
                }

                // Only the first row gets top padding of one gap.
                if (i == 0) {
                    rowLayout.setPadding(0, spacing, 0, 0);
                } else {
                    rowLayout.setPadding(0, 0, 0, 0);
                }

                // Every row but the last is full; the last holds the remainder, or a full row when
                // the count divides evenly: 5 images in 3 columns leave 2 for the last row, 6
                // images leave 3.
                int columns = (imageSize % columnCount == 0 ? columnCount
                        : imageSize % columnCount);
                if (i != rows - 1) {
                    columns = columnCount;
                }

                addView(rowLayout);

                // Index of the first image in this row; the same position selects both the URL and
                // the cached ImageView.
                int rowOffset = i * columnCount;
                for (int j = 0; j < columns; j++) {
                    int position = j + rowOffset;
                    String url = imageList.get(position);
                    if (url == null) {
                        url = "";
                    }
                    // A new ImageView is created only for a position not yet cached; its click tag
                    // is set once to that position, which stays correct because the cache is
                    // indexed by position.
                    if (imageViews.size() < position + 1) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(itemParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setBackgroundColor(picColor);
                        imageView.setTag(R.id.tag_first, position);
                        imageView.setOnClickListener(clickListener);
                        imageViews.add(imageView);
                    }
                    ImageView imageView = imageViews.get(position);
                    imageView.setId(url.hashCode());


                    int w, h;
                    String path = "";
                    ImageSize imgSize = ImageUrlUtils.parseImageSize(url);
                    if (imgSize != null) {
                        float ratio = imgSize.width * 1.0f / imgSize.height;
                        if (ratio > 1) {
                            float hRatio = imgSize.height * 1.0f / itemParams.height;
                            w = (int) ((float) imgSize.width / hRatio);
                            h = itemParams.height;
                            path = ImageUrlUtils.appendImageWidth(url, 720);
                        } else {
                            float wRatio = imgSize.width * 1.0f / itemParams.width;
                            w = itemParams.width;
                            h = (int) ((float) imgSize.height / wRatio);
                            path = ImageUrlUtils.appendImageWidth(url, 720);
                        }
                    } else {
                        path = ImageUrlUtils.appendImageWidth(url, 720);
                    }
                    // Clearing the bitmap keeps a reused view from showing its previous image
                    // while the new one loads.
                    imageView.setImageBitmap(null);
                    ImageLoader.loadCropped(getContext(), path, imageView);

                    rowLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * 将尺寸调整到 min 与 max 之间, 已在范围内则原样返回
     */
    public static ImageSize fitSize(ImageSize rawSize, int min, int max) {
        // rawSize must be non-null, since it is dereferenced before any check.
        int width = rawSize.width;
        int height = rawSize.height;
        // A size already within range on both sides is returned as the same instance, not a copy.
        if (width >= min && width <= max && height >= min && height <= max) {
            return rawSize;
        }
        ImageSize result = new ImageSize();
        // With min 360 and max 720: 1000x500 (ratio 2.0) becomes 720x360; 300x900 (ratio 0.33)
        // becomes 360x720; 800x600 (ratio 1.33) becomes 720x540; 300x300 (ratio 1.0) becomes
        // 720x720.
        double sizeRatio = width * 1.0d / height;
        if (sizeRatio >= 2.0) {
            result.height = min;
            result.width = max;
        } else if (sizeRatio <= 0.5) {
            result.height = max;
            result.width = min;
        } else if (sizeRatio > 1.0) {
            result.width = max;
            result.height = (int) (max / sizeRatio);
        } else if (sizeRatio <= 1.0) {
            result.height = max;
            result.width = (int) (sizeRatio * max);
        }
        return result;
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from the tag_first tag set when each view was created; with no
            // listener registered the tap is ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(MultiImageView.this, v,
                        (Integer) v.getTag(R.id.tag_first));
            }
        }
    };


}
