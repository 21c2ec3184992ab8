/*
 * Shows medals in a RecyclerView, one my_medal_item card per MyMedalItem with its picture and
 * name. Tapping a picture casts the context to MyMedalActivity and builds a MedalDialogFragment
 * carrying the medal's id, name and picture address. It then adds that fragment to rl_container on
 * the back stack. onShareSelected removes that same fragment. Because activity and fragment are
 * set only by the click, a picture must be tapped before onShareSelected is called.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.MedalDialogFragment;
import com.dralevo.squaredance.activity.temp.MyMedalActivity;
import com.dralevo.squaredance.entity.MyMedalEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class MyMedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MyMedalEntity.MyMedalItem> medals;

    private Context context;
    private LayoutInflater inflater;

    public MyMedalAdapter(Context context, List<MyMedalEntity.MyMedalItem> medals) {
        this.medals = medals;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both fields stay null until a picture is tapped. Each tap replaces fragment with a new
     * instance.
     */
    private MyMedalActivity activity;
    private MedalDialogFragment fragment;


    /**
     * Removes the fragment added by the most recent tap. commit schedules the removal rather than
     * running it at once.
     */
    public void onShareSelected() {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }


    @Override
    public int getItemCount() {
        // A null medal list yields no items.
        return medals != null ? medals.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MedalViewHolder) {
            MyMedalEntity.MyMedalItem item = medals.get(position);
            Logger.d("MyMedalAdapter", "mList=>" + medals.size());
            MedalViewHolder medalHolder = (MedalViewHolder) holder;
            ImageLoader.load(context, item.picture_address, medalHolder.posterView);
            String name = item.medal_name;
            medalHolder.nameView.setText(name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType always returns 0, so the case 0 branch builds every holder.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_medal_item, parent, false);
                viewHolder = new MedalViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class MedalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView posterView;
        private TextView nameView;

        public MedalViewHolder(View view) {
            super(view);
            posterView = (ImageView) view.findViewById(R.id.iv_pic);
            nameView = (TextView) view.findViewById(R.id.tv_mdeal_name);
            // Only the picture responds to taps, not the whole card.
            posterView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's context must be a MyMedalActivity, or this cast throws
            // ClassCastException.
            activity = (MyMedalActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragment = new MedalDialogFragment();
            int position = getAdapterPosition();
            MyMedalEntity.MyMedalItem item = medals.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("medal_id", item.medal_id);
            bundle.putString("medal_name", item.medal_name);
            bundle.putString("picture_address", item.picture_address);
            fragment.setArguments(bundle);
            // The fragment is added to the back stack, so Back pops it. Its tag is
            // MedalDialogFragment's class name.
            fragmentTransaction.add(R.id.rl_container, fragment, MedalDialogFragment.class.getName()).addToBackStack(null).commit();
        }
    }
}
