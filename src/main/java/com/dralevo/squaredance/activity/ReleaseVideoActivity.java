/*
 * One DraftVideo object holds the form state. It is either built from the "path" extra or taken
 * from the "draftVideo" extra, filled by the group and type picker results, and gets its name from
 * readForm. Both buttons must pass readForm first. Saving inserts the draft when its id is 0, or
 * else updates five of its fields. Publishing stores a VideoUpload built from the draft, and only
 * after that store succeeds does it register a VideoUploadManager in MyApplication's
 * uploadManagerHashMap under the video path and start it; on success the manager's callback
 * removes that entry.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.db.DraftVideoDao;
import com.dralevo.squaredance.db.VideoUploadDao;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.VideoUploadManager;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.VideoThumbnailLoader;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.view.MEnterView;

import java.util.ArrayList;

/**
 * Publish a video: enter a name, pick the dance type and dance team, then publish (adds it to the upload list and starts uploading) or save to drafts.
 * Shares the activity_release_video layout with EditVideoActivity.
 * Opened with "path" after recording or picking a video, with "draftVideo" from the drafts.
 */
public class ReleaseVideoActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which picker returned.
     */
    private static final int REQUEST_GROUP = 1;
    private static final int REQUEST_TYPE = 2;

    private ImageView coverImage;
    private EditText nameEdit;
    private MEnterView typeView;
    private MEnterView groupView;

    private DraftVideo draft;
    /**
     * Defaults to 0 without the extra; it is copied only into a new draft, since a draft from the
     * drafts keeps its own video_res.
     */
    private int videoRes;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_video);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.release_video_title), null);
        initBackButton();
        coverImage = findView(R.id.iv_video);
        nameEdit = findView(R.id.et_video_title);
        typeView = findView(R.id.view_dance_type);
        groupView = findView(R.id.view_dance_team);
    }

    @Override
    protected void initData() {
        videoRes = getIntent().getIntExtra("video_res", 0);
        draft = (DraftVideo) getIntent().getSerializableExtra("draftVideo");
        if (draft == null) {
            draft = new DraftVideo();
            draft.video_path = getIntent().getStringExtra("path");
            // The thumbnail path is derived from the video path and kept on the draft for the
            // upload record.
            draft.image_path = DanceFileUtil.getThumbnailPath(draft.video_path);
            draft.video_res = videoRes;
        } else {
            // The draft also keeps its group and item ids, so readForm passes without picking them
            // again.
            nameEdit.setText(draft.video_name);
            groupView.setText(draft.group_name);
            typeView.setText(draft.item_name);
        }
        coverImage.setTag(draft.video_path);
        // The thumbnail size is a third of the screen width; for example, 1080 px gives 360.
        VideoThumbnailLoader.loadVideoThumbnail(this, draft.video_path, coverImage, getResources().getDisplayMetrics().widthPixels / 3);
    }

    @Override
    protected void initListener() {
        groupView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        findViewById(R.id.btn_video_draft).setOnClickListener(this);
        findViewById(R.id.btn_video_upload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_dance_team:
                startActivityForResult(new Intent(this, DanceGroupActivity.class), REQUEST_GROUP);
                break;
            case R.id.view_dance_type:
                // Passes the current item_id (comma-joined, or null on a new draft) as
                // select_item_id.
                startActivityForResult(new Intent(this, DanceTypeActivity.class).putExtra("select_item_id", draft.item_id), REQUEST_TYPE);
                break;
            case R.id.btn_video_draft:
                if (readForm()) {
                    saveDraft();
                }
                break;
            case R.id.btn_video_upload:
                if (readForm()) {
                    release();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the draft unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_GROUP) {
            draft.group_id = data.getStringExtra("group_id");
            draft.group_name = data.getStringExtra("group_name");
            groupView.setText(draft.group_name);
        } else if (requestCode == REQUEST_TYPE) {
            ArrayList<String> ids = data.getStringArrayListExtra("items_id");
            ArrayList<String> names = data.getStringArrayListExtra("items_name");
            // For example, ids ["3","7"] and names ["A","B"] give item_id "3,7" and item_name
            // "A、B".
            draft.item_id = TextUtils.join(",", ids);
            draft.item_name = TextUtils.join("、", names);
            typeView.setText(draft.item_name);
        }
    }

    /** Name, dance team and dance type are required */
    private boolean readForm() {
        // The trimmed name is written to the draft before validation, so it is updated even when a
        // later check fails.
        draft.video_name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(draft.video_name)) {
            ToastUtils.showShortToast(this, getString(R.string.release_video_name_empty));
            return false;
        }
        // group_id is set only by the group picker or a restored draft, so an untouched new form
        // stops here.
        if (TextUtils.isEmpty(draft.group_id)) {
            ToastUtils.showShortToast(this, getString(R.string.release_video_group_empty));
            return false;
        }
        if (TextUtils.isEmpty(draft.item_id)) {
            ToastUtils.showShortToast(this, getString(R.string.release_video_type_empty));
            return false;
        }
        return true;
    }

    private void saveDraft() {
        BooleanCallback done = new BooleanCallback() {
            @Override
            public void onResult(boolean successful) {
                ToastUtils.showShortToast(ReleaseVideoActivity.this, getString(R.string.release_video_draft_saved));
                finish();
            }
        };
        // An id of 0 means the draft was never stored. A stored draft updates only the listed
        // fields, leaving its paths untouched.
        if (draft.id == 0) {
            new DraftVideoDao().saveIfAbsent(draft, done);
        } else {
            new DraftVideoDao().updateExisting(draft, done, "video_name", "group_id", "group_name", "item_id", "item_name");
        }
    }

    /** Adds to the upload list and starts uploading; if opened from a draft, deletes that draft after publishing. */
    private void release() {
        final VideoUpload upload = new VideoUpload(draft.group_id, System.currentTimeMillis(), 0, draft.video_desc,
                draft.video_name, draft.video_path, 0, draft.item_id, draft.image_path, draft.video_res);
        new VideoUploadDao().saveVideoUpload(upload, new BooleanCallback() {
            @Override
            public void onResult(boolean successful) {
                // If the record cannot be stored, nothing starts and the screen stays open, so the
                // user can try again.
                if (!successful) {
                    ToastUtils.showShortToast(ReleaseVideoActivity.this, getString(R.string.release_video_failed));
                    return;
                }
                VideoUploadManager manager = new VideoUploadManager(upload, new ProgressCallback() {
                    @Override
                    public void onProgress(double percent) {
                    }

                    @Override
                    public void onSuccess(int requestType, String response, Object mData) {
                        // Only success removes the map entry; a failure only writes a log line and
                        // the entry stays.
                        MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
                    }

                    @Override
                    public void onFailure(int requestType, String error) {
                        Logger.d("ReleaseVideoActivity", "upload failed " + error);
                    }
                });
                // Keyed by video_path, so a later upload of the same file replaces this manager in
                // the map.
                MyApplication.getInstance().uploadManagerHashMap.put(upload.video_path, manager);
                manager.startUpload();
                // The draft is deleted only after the upload record has been stored, so a failed
                // store keeps the draft.
                if (draft.id != 0) {
                    new DraftVideoDao().deleteById(draft.id, null);
                }
                ToastUtils.showShortToast(ReleaseVideoActivity.this, getString(R.string.release_video_started));
                // The screen closes right after starting; the upload continues through the manager
                // held in the map.
                finish();
            }
        });
    }
}
