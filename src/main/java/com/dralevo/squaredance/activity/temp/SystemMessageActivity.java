/*
 * Shows the user's system messages in a pull-to-refresh list and resets the system-news unread
 * count each time the screen resumes. messageList backs the adapter and is filled by the shared
 * listCallback. Pull-down reloads the newest messages, and pull-up asks for the batch after the
 * last shown msg_id. pageNumber only decides whether a result replaces the list or extends it.
 * Tapping a message either opens its video in the player or asks the task API about a reward,
 * showing an invite dialog if that reward is still unclaimed.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dralevo.pulltorefresh.PullToRefreshBase;
import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.SystemMessageAdapter;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.InviteDialog;
import com.dralevo.squaredance.entity.InviteEntity;
import com.dralevo.squaredance.entity.SystemMessageEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends ToolBarBaseActivity {

    private List<SystemMessageEntity.SystemMessageItem> messageList = new ArrayList<>();
    private PullToRefreshListView listView;
    private SystemMessageAdapter adapter;
    /**
     * A value of 1 means the next non-empty result replaces messageList; each non-empty result
     * then increments it, so later results are appended.
     */
    private int pageNumber = 1;
    int pageSize = 10;
    private ProgressBar progressBar;
    /**
     * Set to "1" on pull-up and never cleared; only loadMoreMessages sends it, since loadMessages
     * passes null.
     */
    private String requestFlag;

    @Override
    protected void onResume() {
        // Runs on every resume, not just the first open, so messages that arrive while the screen
        // is away are also marked read.
        MessageListDao.setMsgCount("FROM_TYPE_SYSTEM_NEWS", 0, null);
        super.onResume();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_system_message);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "系统消息", null);

        initBackButton();
        listView = (PullToRefreshListView) findView(R.id.listView);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
    }

    @Override
    protected void initData() {
        adapter = new SystemMessageAdapter(this, messageList);
        listView.setAdapter(adapter);
        // Stays visible until the first result or failure reaches listCallback.
        progressBar.setVisibility(View.VISIBLE);
        pageNumber = 1;
        loadMessages();
    }

    private void loadMessages() {
        // Passes no msg_id and no flag, so it always fetches the newest pageSize messages; it
        // serves both the first load and pull-down.
        ApiManager.getInstance().getBasicGroupApi().getSystemMessageList(listCallback, UserPrefs.getInstance().getUserInfo().getUserId(), pageSize, null,null);
        Logger.d("SystemMessageActivity", "走了 initData");
    }

    /**
     * One callback serves both kinds of load, so their results are told apart only by pageNumber,
     * not by request.
     */
    MessageListCallback listCallback = new MessageListCallback();

    class MessageListCallback implements ResultCallback {

        @Override
        public void onFailure(int requestCode, String errorString) {
            // Ends the refresh and hides the spinner so the list can be pulled again; the shown
            // messages are kept.
            listView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            ToastUtils.showLongToast(SystemMessageActivity.this, R.string.network_error);
        }

        @Override
        public void onSuccess(int requestCode, String resultString, Object entity) {
            progressBar.setVisibility(View.GONE);
            listView.onRefreshComplete();
            Logger.d("SystemMessageActivity", "SystemMsg=>" + entity);

            switch (requestCode) {
                case 2009:

                    SystemMessageEntity msgEntity = (SystemMessageEntity) entity;
                    if (msgEntity.isSuccess()) {
                        List<SystemMessageEntity.SystemMessageItem> msgList = msgEntity.res_data.list;
                        // An empty or null batch leaves messageList and pageNumber unchanged, so a
                        // later pull-up asks again after the same msg_id.
                        if (null != msgList && msgList.size() > 0) {
                            // For example, pull-down sets pageNumber to 1, and its result clears
                            // the old list, adds up to 10 items and leaves pageNumber at 2; the
                            // next pull-up result is then appended.
                            if (pageNumber == 1) {
                                messageList.clear();
                            }

                            pageNumber++;
                            messageList.addAll(msgList);
                            adapter.notifyDataSetChanged();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showLongToast(SystemMessageActivity.this, "没有更多内容");
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.showLongToast(SystemMessageActivity.this, msgEntity.msg);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initListener() {
        // BOTH enables pull-down to reload and pull-up to load more on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;

                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestFlag = "1";
               loadMoreMessages();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                // position - 1 turns the list's click position into the adapter's message index; a
                // null item or a missing custom_info makes the click do nothing.
                final SystemMessageEntity.SystemMessageItem item = adapter.getMessage(position - 1);
                if (null != item && null != item.custom_info) {
                    SystemMessageEntity.SystemMessageInfo msgInfo = item.custom_info;
                    // Only a message whose msg_type is exactly video and that has a video_id opens
                    // the player; every other message goes to the reward check.
                    if (!StringUtil.isEmpty(msgInfo.msg_type) && "video".equals(msgInfo.msg_type) && !StringUtil.isEmpty(msgInfo.video_id)) {
                        startActivity(new Intent(SystemMessageActivity.this, VideoPlayerActivity.class).putExtra("video_id", msgInfo.video_id));
                    } else {
                        // Without stored user info, a tap on a non-video message does nothing.
                        if (userInfo != null) {
                            ApiManager.getInstance().getTaskApi().requestTaskRecord(new ResultCallback() {

                                @Override
                                public void onSuccess(int requestCode, String resultString, Object entity) {
                                    switch (requestCode) {
                                        case 3041:
                                            InviteEntity inviteEntity = (InviteEntity) entity;
                                            if (inviteEntity.isSuccess()) {
                                                // A successful result without res_data shows
                                                // nothing.
                                                if (null != inviteEntity.res_data) {
                                                    String title = inviteEntity.res_data.title;
                                                    String content = inviteEntity.res_data.content;
                                                    long last_get_time = inviteEntity.res_data.last_get_time;
                                                    // sent_time must parse as a long. For example, flag
                                                    // 0 with sent_time "1600" and last_get_time 1500
                                                    // shows the dialog; a last_get_time of 1700 or a
                                                    // nonzero flag shows the already-claimed toast
                                                    // instead.
                                                    if (inviteEntity.res_data.flag == 0 && Long.parseLong(item.sent_time) > last_get_time) {
                                                        Logger.d("SystemMessageActivity", "content位置为：" + position);
                                                        InviteDialog dialog = new InviteDialog(SystemMessageActivity.this, title, content, item.custom_info.task_id);
                                                        dialog.setInviteEnabled(false);
                                                        dialog.showDialog();
                                                    } else {
                                                        ToastUtils.showShortToast(SystemMessageActivity.this, "您已领取了奖励金币");
                                                    }
                                                }
                                            } else {
                                                ToastUtils.showShortToast(SystemMessageActivity.this, inviteEntity.msg);
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(int requestCode, String errorString) {
                                    // Any failure of the task request shows a short network error
                                    // toast, and no dialog opens.
                                    ToastUtils.showShortToast(SystemMessageActivity.this, getString(R.string.net_error));
                                }
                            }, String.valueOf(userInfo.getUserId()), item.custom_info.task_id);
                        }
                    }
                }

            }
        });
    }

    /**
     * The last shown item's msg_id is the cursor; with an empty list it is null, so the request
     * starts from the newest messages, like a refresh.
     */
    private void loadMoreMessages() {
        progressBar.setVisibility(View.VISIBLE);
        String msg_id = messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).msg_id;
        // If a pull-down has reset pageNumber to 1 but its result has not yet arrived, the
        // more-results batch would otherwise clear the shown list; forcing 2 makes it append.
        if (pageNumber == 1 && !messageList.isEmpty()) {
            pageNumber = 2;
        }
        ApiManager.getInstance().getBasicGroupApi().getSystemMessageList(listCallback, UserPrefs.getInstance().getUserInfo().getUserId(), pageSize, msg_id,requestFlag);
        Logger.d("SystemMessageActivity", "走了requestMoreDatas=>"+requestFlag);
    }
}
