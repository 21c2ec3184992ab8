/*
 * Rebuilds all tag views from an adapter and tracks which positions are selected. Each tag's click
 * toggles its position in a set, flips the view's selected state and sends the listener a copy of
 * the set.
 */
package com.dralevo.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tag flow layout: tags come from a TagAdapter; tapping a tag toggles its selected state and notifies OnSelectListener
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter tagAdapter;
    private OnSelectListener onSelectListener;
    private final Set<Integer> selectedPositions = new LinkedHashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        // Old selections refer to the previous adapter's positions, so they are dropped along with
        // the old views.
        selectedPositions.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v, position);
                }
            });
            addView(tagView);
        }
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    private void toggle(View tagView, int position) {
        if (selectedPositions.contains(position)) {
            // Set.remove takes an Object, so the int is boxed and that value is removed, not an
            // index.
            selectedPositions.remove(position);
            tagView.setSelected(false);
        } else {
            selectedPositions.add(position);
            tagView.setSelected(true);
        }
        if (onSelectListener != null) {
            // A fresh copy in insertion order, so the listener cannot change the internal set;
            // tapping 2, then 5, then 2 again sends just 5.
            onSelectListener.onSelected(new LinkedHashSet<>(selectedPositions));
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
