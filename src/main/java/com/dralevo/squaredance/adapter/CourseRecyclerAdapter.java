/*
 * Binds a coach's course list to a RecyclerView, each card showing picture, name and a price shown
 * as 免费 or with two decimals, plus one loading row after the last course while showLoading is set.
 * Binding that loading row hands the row_num of the last course to the presenter's loadPage, so
 * scrolling to the end drives paging. Card taps go back to the same presenter through showInfo
 * with the course's URL, picture and name. showLoading only changes counts and types; the caller
 * must notify the adapter after changing it.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.CoachCourseEntity;
import com.dralevo.squaredance.contract.CoachContract.ClassItem;
import com.dralevo.squaredance.presenter.CoachCoursePresenter;
import com.dralevo.squaredance.util.FontUtils;
import com.dralevo.squaredance.util.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class CourseRecyclerAdapter extends RecyclerView.Adapter {

    private List<CoachCourseEntity.CourseData> courses;
    private Context context;
    private CoachCoursePresenter listener;
    private boolean showLoading;

    /**
     * Pixel margins read once from dimension resources and applied to every card in
     * onBindViewHolder.
     */
    private final int horizontalMargin;
    private final int verticalMargin;

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public CourseRecyclerAdapter(Context context, List<CoachCourseEntity.CourseData> courses, CoachCoursePresenter l) {
        this.courses = courses;
        this.context = context;
        listener = l;
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_12dp);
        verticalMargin = context.getResources().getDimensionPixelOffset(R.dimen.d_10dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            // 1: loading footer
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_view_loading, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.view_course, parent, false);
                viewHolder = new CourseViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder courseHolder = (CourseViewHolder) holder;
            ClassItem classItem = courses.get(position);
            ImageLoader.loadRounded(this, classItem.getClassPic(), courseHolder.picView);
            courseHolder.nameView.setText(classItem.getClassName());
            // A price that parses to zero shows 免费; the string is parsed as a double first, so a
            // non-numeric price throws there.
            if (Double.parseDouble(classItem.getClassPrice()) == 0.00 || classItem.getClassPrice().equals("0.0")) {
                courseHolder.priceView.setText("免费");
            } else {
                // Otherwise the decimal string is rounded half-up to two places, e.g. "12.5" shows
                // 12.50 and "9.999" shows 10.00.
                BigDecimal classPrice = new BigDecimal(classItem.getClassPrice());
                courseHolder.priceView.setText(classPrice.setScale(2, BigDecimal.ROUND_HALF_UP) + "");
            }
            courseHolder.unitView.setText("￥");
            courseHolder.priceView.setTypeface(FontUtils.getInstance().getTypeface());
            courseHolder.unitView.setTypeface(FontUtils.getInstance().getTypeface());
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Only the last card gets a bottom margin, so cards are spaced by one top margin each
            // and the list ends with the same gap.
            if (position == courses.size() - 1) {
                layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            } else {
                layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
            }
        } else {
            // Only the loading row reaches here, and it sits at position courses.size(), so
            // position - 1 is the last course.
            CoachCourseEntity.CourseData data = courses.get(position - 1);
            listener.loadPage(data.row_num);
        }
    }

    @Override
    public int getItemCount() {
        int size = courses.size();
        return size + (showLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the loading row; every other position keeps the default type, which
        // onCreateViewHolder builds as a course card.
        return (showLoading && courses.size() == position) ? 1 : super.getItemViewType(position);
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final ImageView picView;
        private final TextView nameView;
        private final TextView priceView;
        private final TextView unitView;

        CourseViewHolder(View view) {
            super(view);
            picView = (ImageView) view.findViewById(R.id.iv_class_pic);
            nameView = (TextView) view.findViewById(R.id.tv_class_name);
            priceView = (TextView) view.findViewById(R.id.tv_class_price);
            unitView = (TextView) view.findViewById(R.id.tv_unit);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the position in the current data rather than the one at
            // bind time.
            int position = getAdapterPosition();
            ClassItem classItem = courses.get(position);
            listener.showInfo(classItem.getClassUrl(), classItem.getClassPic(),classItem.getClassName());
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View view) {
            super(view);
        }

    }
}
