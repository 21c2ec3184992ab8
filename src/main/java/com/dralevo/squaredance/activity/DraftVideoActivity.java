/*
 * Shows the locally saved draft videos in a list, or an empty-state view when there are none.
 * initData hands the shared draftVideos list to the adapter and fills it from DraftVideoDao's
 * asynchronous loadAll. Tapping a draft opens ReleaseVideoActivity with that draft and closes this
 * screen. A long press asks for confirmation, deletes the draft through the DAO by id, then
 * updates the same list and the empty state.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.DraftVideoAdapter;
import com.dralevo.squaredance.db.DraftVideoDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 草稿箱
 */
public class DraftVideoActivity extends ToolBarBaseActivity {

    private ListView listView;
    private DraftVideoAdapter adapter;
    /**
     * One list object is shared with the adapter; loading and deleting both change it in place
     * rather than replacing it, and its size decides between the list and the empty view.
     */
    private List<DraftVideo> draftVideos = new ArrayList<>();
    private DraftVideoDao draftManager;

    private LinearLayout emptyView;
    private ImageView emptyImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_draft_video);
        toolBar.setHeaderTitlesSimple("返回", "草稿箱", null);
        listView = (ListView) findView(R.id.listView);
        emptyView = (LinearLayout) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        adapter = new DraftVideoAdapter(this, draftVideos);
        listView.setAdapter(adapter);
        draftManager = new DraftVideoDao();
        draftManager.loadAll(new ListCallback<DraftVideo>() {
            @Override
            public void onListLoaded(List<DraftVideo> data) {
                // Clearing before addAll stops entries from doubling if the load callback fires
                // more than once, and keeps the list object the adapter was given.
                draftVideos.clear();
                draftVideos.addAll(data);
                adapter.notifyDataSetChanged();
                // Zero drafts shows the empty view; any other count shows the list.
                if (draftVideos.size() == 0) {
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }
            }
        });
    }

    /**
     * 显示或隐藏空视图
     */
    private void showEmptyState(boolean haveData) {
        // When haveData is true, the list is shown and the empty view hidden; when false, the
        // reverse happens and the empty-state image is also set.
        if (haveData) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.icon_empty);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DraftVideo video = draftVideos.get(position);
                // Passes the chosen draft as the draftVideo extra and forwards this screen's own
                // video_res int extra, which defaults to 0 when absent.
                startActivity(new Intent(DraftVideoActivity.this, ReleaseVideoActivity.class).putExtra("draftVideo", video).putExtra("video_res", getIntent().getIntExtra("video_res", 0)));
                // Finishing here means pressing back on the release screen does not return to this
                // list.
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogFactory.getInstance().showTwoButtonDialog(DraftVideoActivity.this, "确认删除", "是否删除该视频", "取消", "确认",
                        new DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Only the positive button deletes; cancel leaves everything
                                // unchanged.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    // position is final so the dialog callback, which runs after
                                    // the long press has returned, can still read it; a null draft
                                    // skips the delete.
                                    final DraftVideo video = adapter.getDraft(position);
                                    if (video != null) {
                                        draftManager.deleteById(video.id, new BooleanCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                if (success) {
                                                    // The draft is removed by object rather than by
                                                    // position, so the exact entry taken from the
                                                    // adapter is the one dropped.
                                                    draftVideos.remove(video);
                                                    ToastUtils.showShortToast(DraftVideoActivity.this, "视频删除成功");
                                                    if (draftVideos.size() == 0) {
                                                        showEmptyState(false);
                                                    } else {
                                                        showEmptyState(true);
                                                    }
                                                } else {
                                                    ToastUtils.showShortToast(DraftVideoActivity.this, "视频删除失败");
                                                }
                                                // This runs after both success and failure, so the
                                                // list view matches draftVideos either way.
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                // Returning true consumes the long press, so the item click listener does not also
                // open the draft.
                return true;
            }
        });
    }
}
