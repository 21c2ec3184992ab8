/*
 * Shows the user's downloads in a list whose header reports device storage use. initView inflates
 * the header separately from the list, and initData attaches it, sets the adapter and fills the
 * storage bar and text once. When external storage is not mounted, the header shows an
 * "unavailable" message instead and the bar is hidden.
 */
package com.dralevo.squaredance.activity;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.MyDownloadAdapter;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.view.ProgressView;
import com.dralevo.view.ToolBarView;

public class MyDownloadActivity extends BaseActivity {

    ToolBarView toolBar;

    ListView listView;

    View headerView;

    TextView diskMemoryText;

    ProgressView progressView;

    MyDownloadAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_listview);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        listView = (ListView) findView(R.id.listview);
        headerView = LayoutInflater.from(this).inflate(R.layout.header_mydownload,null);
        progressView = (ProgressView)headerView.findViewById(R.id.progressview);
        diskMemoryText = (TextView)headerView.findViewById(R.id.tv_disk_memory_desc);
    }

    @Override
    protected void initData() {
        adapter = new MyDownloadAdapter(this);
        // The header is added before setAdapter, the order older Android ListView versions require
        // for header views.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        /**
         * 设置存储容量信息
         */
        String desString = null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            long allMemorySpace = DeviceUtil.getTotalStorage();
            long availableMemorySpace = DeviceUtil.getAvailableStorage();
            // Used space is total minus available; the bar's maximum is the total, so it fills in
            // proportion to use.
            long useMemorySpace = allMemorySpace - availableMemorySpace;
            progressView.setMaxValue(allMemorySpace);
            progressView.setCurValue(useMemorySpace);
            // Below 100 MB available (104,857,600) only a warning is shown; for example 50 MB free
            // gives the warning text, while 2 GB free gives the formatted used and free sizes.
            if(availableMemorySpace < 1024*1024*100){//小于100M
                desString = "您的可用空间不足，可以删除一些旧视频以便下载新的视频";
            }else{
                String availableMemory = DeviceUtil.formatSize(availableMemorySpace);
                String useMemory = DeviceUtil.formatSize(useMemorySpace);
                desString = "已用空间"+useMemory + ",可用空间:"+availableMemory;
            }
            diskMemoryText.setText(desString);
        }else{
            diskMemoryText.setText(R.string.sdcard_unavailable);
            // INVISIBLE hides the bar but keeps its space in the header.
            progressView.setVisibility(View.INVISIBLE);
        }

        toolBar.setTextTitleCenter("我的下载");
    }

    @Override
    protected void initListener() {

    }

}
