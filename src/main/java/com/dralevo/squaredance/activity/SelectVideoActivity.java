/*
 * Hosts MediaSelectFragment in the image_grid container and collects the paths it reports as
 * selected, returning them under select_result with RESULT_OK when the commit button is pressed.
 * Limits and the initial selection come from the launching intent and go to the fragment in a
 * bundle, while onItemSelected and onItemDeselected keep selectedPaths and the button label in
 * step. The fragment can also hand over a single file, which returns at once, or ask to open
 * ReleaseVideoActivity. A tip about uploading from a computer opens from the toolbar's right
 * button, and on resume until a UserPrefs flag is set.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.circle.MediaSelectFragment;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;

import java.io.File;
import java.util.ArrayList;

public class SelectVideoActivity extends ToolBarBaseActivity implements View.OnClickListener, MediaSelectFragment.OnMediaSelectListener {

    private Button commitButton;
    private int maxSelectCount;
    /**
     * Replaced by the intent's default_list in mode 1; this is the list the commit button returns.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Button computerUploadButton;
    private Dialog tipDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_video);
        toolBar.setHeaderTitlesSimple("返回", "从本地上传", null);

        Intent intent = getIntent();
        // Defaults are up to 9 items, mode 1 and camera shown; only mode 1 takes a preselected
        // list.
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        int selectMode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        if (selectMode == 1 && intent.hasExtra("default_list")) {
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectMode);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putStringArrayList("default_result", selectedPaths);

        // The bundle repeats the intent keys, except that the preselection travels as
        // default_result.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.image_grid, Fragment.instantiate(this, MediaSelectFragment.class.getName(), bundle))
                .commit();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        commitButton = (Button) findViewById(R.id.commit);
        // The label shows the count against the limit, e.g. 2 selected of 9 gives 完成(2/9); with
        // nothing selected the button is disabled.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            commitButton.setText(String.format("完成(%d/%d)", selectedPaths.size(), maxSelectCount));
            commitButton.setEnabled(true);
        } else {
            commitButton.setText("完成");
            commitButton.setEnabled(false);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The toolbar's right button becomes the way to open the computer upload tip.
        computerUploadButton = toolBar.getBtnTitleRight();
        computerUploadButton.setVisibility(View.VISIBLE);
        computerUploadButton.setText("用电脑上传");
        computerUploadButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void initListener() {
        computerUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleRight:
                showComputerUploadDialog();
                break;
        }
    }

    private void showComputerUploadDialog() {
        // Either button sets the UserPrefs flag, so onResume stops reopening the tip.
        tipDialog = DialogFactory.getInstance().showTwoButtonDialog(this, null, getResources().getString(R.string.computer_update_video), null, "我知道啦", new DialogClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        UserPrefs.getInstance().setShowDialogUploadVideo(true);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        UserPrefs.getInstance().setShowDialogUploadVideo(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the flag is set the dialog opens on every resume unless one is already showing.
        // Once it is set, a dialog still showing is closed.
        if (!UserPrefs.getInstance().isShowDialogUploadVideo()) {
            if (tipDialog == null || !tipDialog.isShowing()) {
                showComputerUploadDialog();
            }
        } else {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
                tipDialog = null;
            }
        }
        // Any dismissal of the tip also sets the flag, so it keeps appearing on resume only until
        // it has been closed once.
        if (tipDialog != null) {
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                        UserPrefs.getInstance().setShowDialogUploadVideo(true);
                    }
                }
            });
        }
    }

    @Override
    public void openReleaseVideo(String videoPath) {
        // Passes the chosen path and forwards video_res from this activity's own intent, 0 when
        // absent; this activity stays open underneath.
        startActivity(new Intent(this, ReleaseVideoActivity.class).putExtra("path", videoPath).putExtra("video_res", getIntent().getIntExtra("video_res", 0)));
    }

    @Override
    public void onItemSelected(String path) {
        // Duplicates are ignored, so the count shown never counts one path twice.
        if (!selectedPaths.contains(path))
            selectedPaths.add(path);
        if (selectedPaths.size() > 0) {
            commitButton.setText(String.format("完成(%d/%d)", selectedPaths.size(), maxSelectCount));
            if (!commitButton.isEnabled()) {
                commitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onItemDeselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            commitButton.setText(String.format("完成(%d/%d)", selectedPaths.size(), maxSelectCount));
        } else {
            commitButton.setText(String.format("完成(%d/%d)", selectedPaths.size(), maxSelectCount));
        }
        // Once the last item is deselected, the button goes back to the plain label and is
        // disabled.
        if (selectedPaths.size() == 0) {
            commitButton.setText("完成");
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void onFileSelected(File file) {
        // A single file ends the screen at once, appended to whatever was already selected.
        if (file != null) {
            Intent data = new Intent();
            selectedPaths.add(file.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
