/*
 * Binds a list of coach records to RecyclerView rows, and opens a coach's detail page when a row
 * is tapped. Each row shows an avatar, up to four level labels ordered by type, the name, a
 * location string and a teaching marker. The location text depends on whether a CoachPresenter was
 * supplied, on the nearby flag and on the presenter's current city. The adapter keeps the list
 * reference it was given, so whoever changes that list must notify the adapter.
 */
package com.dralevo.squaredance.coach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.entity.CoachListEntity;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.StringUtil;

import java.util.List;

/**
 * There is only one row type, so onCreateViewHolder always builds a CoachViewHolder.
 */
public class CoachListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CoachListEntity.CoachInfo> coaches;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The avatar target size in pixels, converted once from 76 by 100 dp so that each bind does
     * not recompute it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * May be null; onBindViewHolder uses that case to choose a different location format and
     * header text.
     */
    private CoachPresenter presenter;
    /**
     * Set from outside when the list holds coaches from nearby cities; it adds a header to the
     * first row and drops the province from the location.
     */
    private boolean nearby;

    public CoachListAdapter(Context context, List<CoachListEntity.CoachInfo> list, CoachPresenter presenter) {
        this.context = context;
        this.coaches = list;
        this.presenter = presenter;
        imageWidth = DeviceUtils.dpToPx(context, 76.0F);
        imageHeight = DeviceUtils.dpToPx(context, 100.0F);
        inflater = LayoutInflater.from(context);
    }

    public void setNearby(boolean nearby) {
        this.nearby = nearby;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any view type other than 0, but getItemViewType never produces one.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_list_adapter, parent, false);
                holder = new CoachViewHolder(inflate);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoachViewHolder) {
            CoachViewHolder vh = (CoachViewHolder) holder;
            CoachListEntity.CoachInfo coach = coaches.get(position);
            // Prefixing with an empty string turns a null address into the text "null" instead of
            // passing null to the loader.
            ImageLoader.loadRoundedSized(context, "" + coach.avatar_address, vh.avatarView, R.dimen.d_2dp, imageWidth, imageHeight);

            try {
                // The four label slots are filled left to right, so slot order follows the type
                // order below, not the order of the server list.
                TextView[] labels = {vh.label1, vh.label2, vh.label3, vh.label4};
                String[] levelTypeOrder = new String[]{"2", "1", "4", "3"};

                // Hiding all slots first is needed because holders are recycled and may still show
                // labels from an earlier coach.
                for (TextView t : labels) {
                    t.setVisibility(View.GONE);
                }
                if (coach.labels != null && !coach.labels.isEmpty()) {
                    List<CoachListEntity.Label> ll = coach.labels;
                    int num = 0;

                    // For each type in the order 2, 1, 4, 3, the first label of that type with a
                    // name fills the next free slot; for example, labels typed 1 then 2 show the
                    // type 2 label first and the type 1 label second. At most one label per type
                    // is shown, so num never exceeds 4.
                    for (int i = 0; i < 4; i++) {
                        String t = levelTypeOrder[i];

                        for (CoachListEntity.Label l : ll) {
                            if (StringUtil.isEmpty(l.getLabelName())) {
                                continue;
                            }
                            if(!t.equals(l.choreographer_level_type)){
                                continue;
                            }
                            labels[num].setVisibility(View.VISIBLE);
                            labels[num].setText(l.getLabelName());

                            // Types 2 and 4 share one colour and background; every other type gets
                            // the second style.
                            if("2".equals(l.choreographer_level_type) || "4".equals(l.choreographer_level_type)) {
                                labels[num].setTextColor(context.getResources().getColor(R.color.tag_01));
                                labels[num].setBackgroundResource(R.drawable.coach_label_text_bg1);
                            } else {
                                labels[num].setTextColor(context.getResources().getColor(R.color.tag_02));
                                labels[num].setBackgroundResource(R.drawable.coach_label_text_bg2);
                            }
                            num ++;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            vh.nameView.setText("" + coach.choreographer_name);
            // Reset first on every bind because of recycling; only position 0 in nearby mode turns
            // it back on.
            vh.headView.setVisibility(View.GONE);
            String location = "";
            if (presenter == null) {
                if (nearby) {
                    if (position == 0) {
                        vh.headView.setVisibility(View.VISIBLE);
                        vh.headView.setText("暂无相关内容，为您推荐附近城市的教练");
                    }
                    location = coach.city_name + coach.district_name + coach.area;
                } else {
                    location = coach.province_name + coach.city_name +coach.district_name + coach.area;
                }
            } else {
                if (nearby) {
                    if (position == 0) {
                        vh.headView.setVisibility(View.VISIBLE);
                        vh.headView.setText("该城市暂无教练，为您推荐附近城市的教练");
                    }
                    location = coach.city_name + coach.district_name + coach.area;
                } else {
                    // The nationwide or unknown city names get the full address, while a concrete
                    // current city shows only district and area.
                    String cityName = presenter.getCurrentCity().city;
                    if("全国".equals(cityName) || "未知".equals(cityName)) {
                        location = coach.province_name + coach.city_name +coach.district_name + coach.area;
                    } else {
                        location = coach.district_name + coach.area;
                    }
                }
            }

            // Concatenating null fields produces the text "null", which this replace removes; for
            // example, a null province with city "A" gives "nullA" before the replace and "A"
            // after it.
            vh.locationView.setText("" + location.replaceAll("null", ""));
            // The marker shows only when the ongoing field equals "1".
            vh.teachingView.setVisibility("1".equals(coach.choreographer_ongoing) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return coaches != null ? coaches.size() : 0;
    }

    class CoachViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatarView;
        public TextView nameView;
        public TextView headView;
        public TextView locationView;
        public TextView teachingView;
        public TextView label1;
        public TextView label2;
        public TextView label3;
        public TextView label4;

        public CoachViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) this.itemView.findViewById(R.id.iv_coach_head);
            label1 = (TextView) this.itemView.findViewById(R.id.label_1);
            label2 = (TextView) this.itemView.findViewById(R.id.label_2);
            label3 = (TextView) this.itemView.findViewById(R.id.label_3);
            label4 = (TextView) this.itemView.findViewById(R.id.label_4);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            locationView = (TextView) this.itemView.findViewById(R.id.tv_location);
            headView = (TextView) this.itemView.findViewById(R.id.tv_head);
            teachingView = (TextView) this.itemView.findViewById(R.id.tv_is_teach);
            // The whole row is the click target; onClick only reacts when the row's root view has
            // the id item_root.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_root:
                    // Uses the holder's current adapter position so that the record matches the
                    // row even after items have moved.
                    CoachListEntity.CoachInfo coach = coaches.get(getAdapterPosition());
                    String master = "";
                    String teacher = "";
                    if (coach.labels != null && !coach.labels.isEmpty()) {
                        teacher = "";
                        List<CoachListEntity.Label> ll = coach.labels;

                        // The loop overwrites on each match, so with several labels of one type
                        // the last one wins: type 1 gives the teacher label and type 2 the master
                        // label.
                        for (CoachListEntity.Label l : ll) {
                            teacher = "1".equals(l.choreographer_level_type)?l.getLabelName():teacher;
                            master = "2".equals(l.choreographer_level_type)?l.getLabelName():master;
                        }
                    }
                    CoachDetailParams params= new CoachDetailParams(coach.choreographer_id, master, teacher);
                    ActivityNavigator.startCoachDetail(context, params);
                    break;
            }
        }
    }
}
