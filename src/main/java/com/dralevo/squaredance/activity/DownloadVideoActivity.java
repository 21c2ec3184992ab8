/*
 * Lists the videos stored by VideoDownloadDao and shows how full external storage is. The DAO
 * loads its records through a callback into the downloads list, the same list the adapter
 * displays. getStorageInfo returns the text and also stores the used percentage for the progress
 * bar. A long press asks for confirmation, deletes the record through the DAO, and removes it from
 * the list only when the DAO reports success. initData uses the views bound in initView.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.DownloadVideoAdapter;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.db.VideoDownloadDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadVideoActivity extends ToolBarBaseActivity {

    private ListView listView;
    View emptyView;//为空
    ImageView emptyImage;//空图标
    TextView emptyText;//空文字
    TextView usedSizeView;

    private DownloadVideoAdapter downloadAdapter;
    private VideoDownloadDao downloadManager;
    /**
     * The same list instance is handed to the adapter in initData. Every change shown here (clear,
     * addAll, remove) edits it in place and is followed by notifyDataSetChanged, so the adapter
     * keeps seeing the current records.
     */
    private List<VideoDownload> downloads = new ArrayList<>();
    ProgressBar storageProgress;
    /**
     * Used share of the storage as a whole number from 0 to 100, written by getStorageInfo.
     */
    private int usagePercent;
    private int usagePercentFloat;
    ImageView progressImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_download_video);
        toolBar.setHeaderTitlesSimple("返回", "我的下载", null);
        listView = (ListView) findView(R.id.listView);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyText = (TextView) findView(R.id.tv_empty_desc);
        progressImage = (ImageView) findView(R.id.imageProgress);
        usedSizeView = (TextView) findView(R.id.tv_used_size);
        storageProgress = (ProgressBar) findView(R.id.progressbar);

    }

    @Override
    protected void initData() {
        downloadAdapter = new DownloadVideoAdapter(this, downloads);
        listView.setAdapter(downloadAdapter);
        downloadManager = new VideoDownloadDao();
        // The DAO delivers its records through this callback. The list is cleared and refilled
        // each time rather than added to, so a repeated load does not duplicate entries.
        downloadManager.getAll(new ListCallback<VideoDownload>() {
            @Override
            public void onListLoaded(List<VideoDownload> result) {
                downloads.clear();
                downloads.addAll(result);
                updateEmptyView();
                downloadAdapter.notifyDataSetChanged();
            }
        });
        // getStorageInfo also stores usagePercent, so the progress bar and the text both describe external storage.
        String storage = getStorageInfo(Environment.getExternalStorageDirectory());
        usedSizeView.setText(storage);
        storageProgress.setProgress(usagePercent);

    }

    /**
     * 返回可用容量与总容量的文字，并计算已用百分比
     *
     * @return
     */
    private String getStorageInfo(File file) {
        // Sizes are block size times block count, multiplied as longs. For example a 4096-byte
        // block size with 1,000,000 blocks gives a total of 4,096,000,000 bytes, formatted by
        // Formatter for display.
        StatFs sf = new StatFs(file.getPath());
        long blockSize = sf.getBlockSize();        // 获取存储单元(byte)
        long blockCount = sf.getBlockCount();      // 获取存储单元的总数
        long availCount = sf.getAvailableBlocks(); // 获取可用存储空间
        String totalSize = Formatter.formatFileSize(this, blockCount * blockSize);
        String availableSize = Formatter.formatFileSize(this, blockSize * availCount);
        // For example, 1,000,000 blocks with 250,000 free gives 750,000 / 1,000,000 × 100 = 75.
        // The cast drops any fraction. A block count of 0 makes the division NaN, which casts to
        // 0.
        usagePercent = (int) (((double) (blockCount - availCount) / (double) blockCount) * 100.0d);
        usagePercentFloat = (int) (((float) (blockCount - availCount) / (float) blockCount) * 100.0f);
        return "可使用容量:" + availableSize + "/总空间容量:" + totalSize;
    }


    @Override
    protected void initListener() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is taken before the dialog opens and captured as final for the nested
                // callbacks. The delete uses its id, and the list removal uses the object itself.
                final VideoDownload download = downloadAdapter.getDownload(position);
                DialogFactory.getInstance().showConfirm(DownloadVideoActivity.this, "确认删除", "是否确定删除下载", new DialogClickListener() {
                    @Override
                    public void onClick(int witch) {
                        if (witch == DialogInterface.BUTTON_POSITIVE) {
                            downloadManager.delete(download.id, new BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        downloads.remove(download);
                                        updateEmptyView();
                                        ToastUtils.showShortToast(DownloadVideoActivity.this, "删除成功");
                                        downloadAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showShortToast(DownloadVideoActivity.this, "删除失败");
                                    }
                                }
                            });
                        }
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Acts only when the list is empty, showing the empty image and text; when there are items it
     * changes nothing.
     */
    public void updateEmptyView() {
        if (downloads.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.icon_empty);
            emptyText.setText("还没有下载任何视频哦～");
        }
    }
}
