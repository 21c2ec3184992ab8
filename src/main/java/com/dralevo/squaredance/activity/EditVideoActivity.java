/*
 * Edits an already published video's title, dance types, dance team and cover, working on the
 * VideoListItem passed in the intent. initData fills the form from that item, joining its
 * item_info entries into display names and a comma-separated id string; the pickers for request
 * codes 4 and 5 later overwrite item_id and group_id on the same item. With no new cover, submit
 * sends the existing pictures straight to editVideo. With a cropped cover in coverPath, it
 * requests an upload token, uploads the file, then calls editVideo. progressDialog2 spans that
 * whole submit.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.entity.VideoPic;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.MEnterView;
import com.dralevo.view.video.MyVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * @description 编辑视频
 */
public class EditVideoActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because the token reply, the upload callback and onFailure all dismiss it
     * after the request that opened it has returned.
     */
    private Dialog progressDialog2;

    private ImageView ivCover;
    private ImageView ivOver;
    private ImageView ivPlay;
    private Button btnUpload;
    private RelativeLayout rlSelectImage;
    private RelativeLayout rlVideoBody;
    private MyVideoView videoView;
    private EditText etTitle;
    private MEnterView viewDanceType;
    private MEnterView viewDanceTeam;

    /**
     * Read on submit and reused later by uploadCover, which runs only after the asynchronous token
     * and upload steps.
     */
    private String title;
    private Uri imageUri;
    /**
     * Path of the resized cover written after cropping; while it is empty, submit skips the upload
     * and keeps the existing pictures.
     */
    private String coverPath;
    /**
     * Both values come from the code-13 reply: the token authorises the file upload, and the
     * prefix is prepended to the name the upload returns.
     */
    private String uploadToken;
    private String accessPrefix;
    private VideoListEntity.VideoListItem videoItem;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_video);
        toolBar.setHeaderTitlesSimple("返回", "编辑视频", null);
        ivCover = (ImageView) findView(R.id.iv_video);
        ivOver = (ImageView) findView(R.id.iv_over);
        ivPlay = (ImageView) findView(R.id.iv_bofang);
        videoView = (MyVideoView) findView(R.id.videoView);
        btnUpload = (Button) findView(R.id.btn_video_upload);
        etTitle = (EditText) findView(R.id.et_video_title);
        viewDanceType = (MEnterView) findView(R.id.view_dance_type);
        viewDanceTeam = (MEnterView) findView(R.id.view_dance_team);
        rlSelectImage = (RelativeLayout) findView(R.id.rl_select_image);
        rlVideoBody = (RelativeLayout) findView(R.id.rl_video_body);
    }

    @Override
    protected void initData() {
        // The intent must carry videoListItem; every later step reads or changes this one object.
        videoItem = (VideoListEntity.VideoListItem) getIntent().getSerializableExtra("videoListItem");
        // The player is shown and given a URI only when the item has an access URL.
        if (!TextUtils.isEmpty(videoItem.access_url)) {
            Uri uri = Uri.parse(videoItem.access_url);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
        }
        //初始化图片
        VideoPic videoPic = videoItem.video_pic_list.get(0);
        // The first entry of video_pic_list supplies the image for both cover views.
        ImageLoader.loadDefault(this, videoPic.pic_path, ivCover);
        ImageLoader.loadDefault(this, videoPic.pic_path, ivOver);

        /*初始化视频类型*/
        if (videoItem.item_info != null) {
            StringBuffer tid = new StringBuffer();
            StringBuffer tname = new StringBuffer();
            // Example: names A, B, C with ids 7, 8, 9 give "A、B、C" and "7,8,9"; no separator is
            // added after the last entry.
            for (int i = 0; i < videoItem.item_info.size(); i++) {
                VideoListEntity.ItemInfoItem itemInfo = videoItem.item_info.get(i);
                String itemName = itemInfo.item_name;
                String itemId = itemInfo.item_id;
                tname.append(itemName);
                tid.append(itemId);
                if (i != videoItem.item_info.size() - 1) {
                    tname.append("、");
                }
                if (i != videoItem.item_info.size() - 1) {
                    tid.append(",");
                }
            }
            // The joined values overwrite the item's own fields, so the type view and the later
            // editVideo call both use them.
            videoItem.item_name = tname.toString();
            videoItem.item_id = tid.toString();
        }
        //初始化视频类型
        viewDanceType.setText(videoItem.item_name);
        //初始化视频所属舞队
        viewDanceTeam.setText(videoItem.group_name);
        //初始化视频标题
        etTitle.setText(videoItem.video_name);
    }

    @Override
    protected void initListener() {
        btnUpload.setOnClickListener(this);
        viewDanceType.setOnClickListener(this);
        viewDanceTeam.setOnClickListener(this);
        ivCover.setOnClickListener(this);
        rlSelectImage.setOnClickListener(this);
        videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                // When playback ends, the play icon and cover are shown over the video again.
                ivPlay.setVisibility(View.VISIBLE);
                ivCover.setVisibility(View.VISIBLE);
            }
        });
        rlVideoBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video area pauses and shows the play icon, or starts playback and
                // hides both the icon and the cover.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    ivPlay.setVisibility(View.GONE);
                    ivCover.setVisibility(View.GONE);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The view keeps its height and takes the video's aspect ratio for its width; for
                // example, a 1280x720 video in a 600-pixel-tall view gets width (int)(600 ×
                // 1.7778) = 1066.
                int videoViewHeight = mp.getVideoHeight();
                int videoViewWidth = mp.getVideoWidth();
                float vdoRatio = (float) videoViewWidth / (float) videoViewHeight;
                int mVHeight = videoView.getHeight();
                int mVWidth = (int) (videoView.getHeight() * vdoRatio);
                videoView.setVideoSize(mVWidth, mVHeight);
                videoView.requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_image:
                selectImage();
                break;
            case R.id.view_dance_type:
                // Passes the current comma-separated item_id as select_item_id; the reply is
                // handled under request code 4.
                startActivityForResult(new Intent(this, DanceTypeActivity.class).putExtra("select_item_id", videoItem.item_id), 4);
                break;
            case R.id.view_dance_team:
                // The team picker's reply is handled under request code 5.
                startActivityForResult(new Intent(this, DanceGroupActivity.class), 5);
                break;
            case R.id.iv_video:
                // Status 1 or 3 refuses playback with a toast before the URL is even checked.
                if (videoItem.status == 1) {
                    ToastUtils.showShortToast(this, "视频审核中，无法播放");
                    return;
                } else if (videoItem.status == 3) {
                    ToastUtils.showShortToast(this, "视频审核失败，无法播放");
                    return;
                }
                if (TextUtils.isEmpty(videoItem.access_url)) {
                    ToastUtils.showShortToast(this, "视频资源找不到，无法播放");
                    return;
                }
                // Tapping the cover while the video plays stops playback; otherwise it starts
                // playback and hides the play icon and cover.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                } else {
                    videoView.start();
                    ivPlay.setVisibility(View.GONE);
                    ivCover.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_video_upload:
                title = etTitle.getText().toString();
                String danceType = viewDanceType.getText();
                String danceTeam = viewDanceTeam.getText();
                // Title, type and team are checked in that order; the first empty one shows a
                // toast and nothing is sent.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShortToast(this, "请输入视频标题");
                    return;
                }
                if (TextUtils.isEmpty(danceType)) {
                    ToastUtils.showShortToast(this, "请选择视频种类");
                    return;
                }
                if (TextUtils.isEmpty(danceTeam)) {
                    ToastUtils.showShortToast(this, "请选择视频所属舞队");
                    return;
                }
                //显示进度条
                progressDialog2 = DialogFactory.getInstance().showProgress(this, "请稍后...");
                // A non-empty coverPath means a new cover was cropped, so a token is fetched
                // first; its reply reaches onSuccess, which then calls uploadCover.
                if (!TextUtils.isEmpty(coverPath)) {
                    //获取上传凭证
                    ApiManager.getInstance().getSquareApi().requestUploadToken(this, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
                } else {
                    // With no new cover, every existing picture is sent back unchanged with its
                    // cover flag, path and id.
                    List<VideoPicParams> params = new ArrayList<>();
                    for (VideoPic pic : videoItem.video_pic_list) {
                        params.add(new VideoPicParams(pic.is_cover, pic.pic_path, pic.video_pic_id));
                    }
                    //未更换封面
                    ApiManager.getInstance().getSecondaryProvider().editVideo(this, videoItem.video_id, params, videoItem.video_url, videoItem.item_id, videoItem.group_id, title, null);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        switch (requestCode) {
            case 13:
                MapEntity mapEntity = (MapEntity) data;
                // Both upload_token and access_prefix_url must be present; if either is empty, the
                // dialog closes and no upload is attempted.
                if (mapEntity.isSuccess()) {
                    Map<String, String> res_data = mapEntity.res_data;
                    uploadToken = res_data.get("upload_token");
                    accessPrefix = res_data.get("access_prefix_url");
                    Logger.d("uploadManager", "token = " + uploadToken);
                    if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(accessPrefix)) {
                        ToastUtils.showShortToast(this, "服务器异常");
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                        }
                        return;
                    }
                    uploadCover();
                } else {
                    ToastUtils.showShortToast(this, mapEntity.msg);
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                }
                break;
            // The code-3012 reply always closes the dialog; on success, this screen returns
            // RESULT_OK to its caller and closes.
            case 3012:
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
                MapEntity mapEntity2 = (MapEntity) data;
                if (mapEntity2.isSuccess()) {
                    ToastUtils.showShortToast(this, "编辑成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShortToast(this, mapEntity2.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        // Any failed request closes the progress dialog so the form can be used again.
        super.onFailure(requestCode, msg);
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image picker's reply; only the first selected path is used, and the
        // crop output goes to a new timestamp-named .jpg in the image directory.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> path = data.getStringArrayListExtra("select_result");
            String imagePath = path.get(0);
            //数据返回后自动裁剪封面
            Uri cropFile = Uri.fromFile(new File(imagePath));
            File newImageFile = new File(DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg");
            imageUri = Uri.fromFile(newImageFile);
            try {
                // The last argument, 3, matches the branch below that reads the cropped file.
                ImageCropper.startCrop(this, cropFile, imageUri, false, 16, 9, 3);
            } catch (Exception e) {
                ErrorReporter.report(e);
                e.printStackTrace();
                // If cropping cannot start, imageUri is pointed at the uncropped image and the
                // request-3 branch runs directly; that branch never reads data, so null is passed.
                imageUri = cropFile;
                onActivityResult(3, RESULT_OK, null);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The cropped or fallback file is resized into the image directory as the md5 of
                // its name plus .jpg, with limits 1080 and 720 and a last argument of 1024 × 1024
                // = 1,048,576; setting coverPath marks that a new cover exists.
                String realPath = FileUtils.getFilePathFromUri(this, imageUri);
                File imageFileCompressed = new File(realPath);
                File cacheDir = DanceFileUtil.getImageDir();
                File maybeCachedFile = new File(cacheDir, DeviceUtils.md5(imageFileCompressed.getName()) + ".jpg");
                ImageUtils.resizeImageFile(imageFileCompressed, maybeCachedFile, 1080, 720, 1024 * 1024 * 1);
                coverPath = maybeCachedFile.getPath();
                // This local imageUri only feeds the preview in ivOver; the field of the same name
                // still points at the crop output.
                Uri imageUri = Uri.fromFile(maybeCachedFile);
                ImageLoader.loadDefault(this, imageUri.toString(), ivOver);
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Names are joined with 、 for display, and ids are joined with commas into
                // item_id; for example, ids 2 and 5 give "2,5".
                ArrayList<String> itemNames = data.getStringArrayListExtra("items_name");
                ArrayList<String> itemIds = data.getStringArrayListExtra("items_id");
                StringBuffer names = new StringBuffer();
                for (int i = 0; i < itemNames.size(); i++) {
                    names.append(itemNames.get(i));
                    if (i != itemNames.size() - 1) {
                        names.append("、");
                    }
                }

                StringBuffer tidStr = new StringBuffer();
                for (int i = 0; i < itemIds.size(); i++) {
                    tidStr.append(itemIds.get(i));
                    if (i != itemIds.size() - 1) {
                        tidStr.append(",");
                    }
                }
                videoItem.item_id = tidStr.toString();
                viewDanceType.setText(names.toString());
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // group_id is stored on the item so both editVideo calls send it, and group_name
                // is only displayed.
                videoItem.group_id = data.getStringExtra("group_id");
                String groupName = data.getStringExtra("group_name");
                viewDanceTeam.setText(groupName);
            }
        }
    }

    /*选择图片*/
    private void selectImage() {
        // Opens the picker with the camera option and select_count_mode 0; the result is read
        // under request code 1.
        Intent intent = new Intent(EditVideoActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 1);
    }

    /*上传封面*/
    private void uploadCover() {
        // If the cover file is missing, the submit ends by closing the dialog without calling
        // editVideo.
        File imgFile = new File(coverPath);
        if (!imgFile.exists()) {
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            }
            return;
        }
        ApiManager.getInstance().getSquareApi().uploadFile(new ProgressCallback() {
            @Override
            public void onProgress(double percent) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                // Only pictures flagged as the cover are sent, each with its path replaced by
                // access_prefix_url followed by the name the upload returns in message.
                List<VideoPicParams> params = new ArrayList<>();
                for (VideoPic videoPic : videoItem.video_pic_list) {
                    if (videoPic.is_cover == 1) {
                        params.add(new VideoPicParams(1, accessPrefix + message, videoPic.video_pic_id));
                    }
                }
                ApiManager.getInstance().getSecondaryProvider().editVideo(EditVideoActivity.this, videoItem.video_id, params, videoItem.video_url, videoItem.item_id, videoItem.group_id, title, title);
            }
        }, imgFile, uploadToken);
    }

}
