/*
 * Builds the shared view tree for a scrolling list page: it inflates one layout, finds the list,
 * empty view, progress bar and divider, shows only the divider, and hands all four to the
 * subclass. The constructor then calls initViews, initAdapter and initListeners in that order. The
 * lifecycle methods are empty, so subclasses override only the ones they need.
 */
package com.dralevo.squaredance.circle2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralevo.squaredance.R;

public abstract class BaseListPage {

    protected Context context;
    public View rootView;

    public BaseListPage(Context context) {
        this.context = context;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_djdanceteamvideo_main, null);
        RecyclerView inflatedRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayout emptyLayout = (LinearLayout) rootView.findViewById(R.id.djdvideo_empty);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        View divider = rootView.findViewById(R.id.re_line);
        divider.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // These hooks run inside the constructor, before any subclass constructor body or field
        // initializer, so overrides see subclass fields at their defaults. initAdapter comes
        // before initListeners so that listeners can attach to an adapter that already exists.
        initViews(inflatedRecyclerView, emptyLayout, progressBar, divider);
        initAdapter();
        initListeners();

    }

    protected abstract void initViews(RecyclerView recyclerView, LinearLayout emptyLayout, ProgressBar progressBar, View divider);

    protected void initListeners() {

    }

    protected void initAdapter() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onDestroy() {


    }

}
