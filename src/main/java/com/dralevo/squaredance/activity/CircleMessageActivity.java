/*
 * Shows the circle message list, picking what to load from the intent's "type" extra. initData
 * starts a worker thread. For type 0 it counts unread and then read messages, then loads either
 * the unread ones or the latest ones. The DAO callbacks store results in the shared messages,
 * unreadCount and readCount fields and post a delayed message to the handler, which then updates
 * the progress bar, footer, empty view and clear button. Other types load the latest messages and
 * mark all read; item clicks open details or reload, long clicks offer view or delete, and the
 * title button clears the table after a confirmation.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.CircleMessageAdapter;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class CircleMessageActivity extends BaseActivity implements View.OnClickListener{

    ToolBarView toolBar;
    ProgressBar progressBar;
    ListView listView;
    LinearLayout emptyView;
    ImageView emptyImage;
    TextView emptyDescView;
    TextView retryView;

    CircleMessageAdapter adapter;
    Handler handler;

    /**
     * Shared by the DAO callbacks, the handler and the list listeners; it is null before a load
     * assigns it and after a clear or a last-row delete, which is why the listeners check it
     * before indexing.
     */
    List<CircleMessage> messages;
    /**
     * Holds the unread count from countUnread.
     */
    int unreadCount;
    /**
     * Holds the read count from countRead.
     */
    int readCount;
    /**
     * Read from the intent extra "type", defaulting to 0; 0 selects the unread-first flow with
     * footer and clear button, any other value just shows the latest messages.
     */
    int messageType;

    /**
     * Fetched from the toolbar's right title button only when messages are shown or after a
     * reload, so it stays null after an empty first load; the delete path checks for null before
     * hiding it.
     */
    Button clearButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_msglist);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        listView = (ListView) findView(R.id.listview);
        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
        retryView = (TextView) findView(R.id.tv_retry);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        messageType = getIntent().getIntExtra("type", 0);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new CircleMessageAdapter(this);
        // Bound to the thread that builds it, so background callbacks post here instead of
        // touching views; msg.what is ignored and each message just applies the current field
        // values.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressBar.setVisibility(View.GONE);
                if (0 == messageType) {
                    // The footer shows only when unread and read messages both exist: 3 unread and
                    // 5 read lists the 3 unread with a footer, while 3 unread and 0 read gets
                    // none.
                    if (0 < unreadCount && 0 < readCount) {
                        adapter.setShowFooter(true);
                    } else {
                        adapter.setShowFooter(false);
                    }
                    adapter.setMessages(messages);
                    if (messages != null && messages.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        clearButton = toolBar.getBtnTitleRight();
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.setText("清空");
                        clearButton.setOnClickListener(CircleMessageActivity.this);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Only a displayed unread batch is marked read; when the latest read messages
                    // were loaded nothing is marked.
                    if (0 < unreadCount) {
                        CircleMessageDao.markRead(messages, null);
                    }
                } else {
                    adapter.setShowFooter(false);
                    adapter.setMessages(messages);
                }
            }
        };
        listView.setAdapter(adapter);
        // Counting and loading run off the main thread; their results reach the views only through
        // the handler.
        new Thread() {
            @Override
            public void run() {
                // The count callbacks run in order: countRead's callback reads unreadCount, so
                // countUnread's callback must already have set it.
                if (0 == messageType) {
                    CircleMessageDao.countUnread(new LongCallback() {
                        @Override
                        public void onLongValue(long j) {
                            unreadCount = ((Long) j).intValue();
                        }
                    });
                    CircleMessageDao.countRead(new LongCallback() {
                        @Override
                        public void onLongValue(long j) {
                            readCount = ((Long) j).intValue();
                            // Any unread message wins, otherwise the latest are loaded if any are
                            // read, otherwise nothing is loaded, messages stays null and the
                            // handler shows the empty view.
                            if (0 < unreadCount) {
                                CircleMessageDao.loadUnread(new ListCallback<CircleMessage>() {
                                    @Override
                                    public void onListLoaded(List<CircleMessage> cs) {
                                        messages = cs;
                                        // messages is assigned before posting so the handler sees
                                        // the new list.
                                        handler.sendEmptyMessageDelayed(1, 10);
                                    }
                                });
                            } else if (0 < readCount) {
                                CircleMessageDao.loadLatest(new ListCallback<CircleMessage>() {
                                    @Override
                                    public void onListLoaded(List<CircleMessage> cs) {
                                        messages = cs;
                                        handler.sendEmptyMessageDelayed(1, 10);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessageDelayed(1, 10);
                            }
                        }
                    });
                } else {
                    CircleMessageDao.loadLatest(new ListCallback<CircleMessage>() {
                        @Override
                        public void onListLoaded(List<CircleMessage> cs) {
                            messages = cs;
                            // In this mode everything is marked read as soon as the list arrives,
                            // without counting unread first.
                            CircleMessageDao.markAllRead((BooleanCallback) null);
                            handler.sendEmptyMessageDelayed(1, 10);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reloading is the default, taken when messages is null or the position equals
                // messages.size(), one past the last message; a message row opens its detail
                // instead, and any later position does nothing.
                boolean shouldReload = true;
                if (null != messages) {
                    if (position < messages.size()) {
                        CircleMessage msg = messages.get(position);
                        Intent intent = new Intent(CircleMessageActivity.this, CircleDetailActivity.class);
                        intent.putExtra("dynamic_id", msg.dynamic_id);
                        startActivity(intent);
                        shouldReload = false;
                    } else if (position == messages.size()) {
                    } else {
                        shouldReload = false;
                    }
                }
                if (shouldReload) {
                    // Replaces the list with the latest messages, drops the footer and shows the
                    // clear button, fetching it from the toolbar if the first load never did.
                    CircleMessageDao.loadLatest(new ListCallback<CircleMessage>() {
                        @Override
                        public void onListLoaded(List<CircleMessage> cs) {
                            messages = cs;
                            adapter.setShowFooter(false);
                            adapter.setMessages(messages);
                            if (null == clearButton) {
                                clearButton = toolBar.getBtnTitleRight();
                            }
                            clearButton.setVisibility(View.VISIBLE);
                            clearButton.setText("清空");
                            clearButton.setOnClickListener(CircleMessageActivity.this);
                        }
                    });
                    // Marks all read only when some are still unread, independently of the reload
                    // above.
                    CircleMessageDao.countUnread(new LongCallback() {
                        @Override
                        public void onLongValue(long j) {
                            if (0 < ((Long) j).intValue()) {
                                CircleMessageDao.markAllRead((BooleanCallback) null);
                            }
                        }
                    });
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past messages.size() get no menu; true is returned either way,
                // so the long click never also fires a normal click.
                if (null != messages && position < messages.size()) {
                    List<String> list = new ArrayList<>();
                    list.add("查看详情");
                    list.add("删除");
                    DialogFactory.getInstance().showListDialog(CircleMessageActivity.this, null, list, new DialogClickListener() {
                        @Override
                        public void onClick(int i) {
                            // Index 0 is the first menu entry, view details; any other index
                            // deletes.
                            if (0 == i) {
                                CircleMessage msg = messages.get(position);
                                Intent intent = new Intent(CircleMessageActivity.this, CircleDetailActivity.class);
                                intent.putExtra("dynamic_id", msg.dynamic_id);
                                startActivity(intent);
                            } else {
                                // The message is taken from the adapter's list at the long-clicked
                                // position before removal, so its msgid is available for the
                                // database delete.
                                CircleMessage msg = (CircleMessage) adapter.getMessages().get(position);
                                // With only one message left the whole list is set to null and the
                                // empty view shown, rather than removing a single row.
                                if (1 == adapter.getMessages().size()) {
                                    //关闭清空按钮
                                    if (clearButton != null) {
                                        clearButton.setVisibility(View.GONE);
                                    }
                                    //数据库删除
                                    CircleMessageDao.deleteByMsgId(msg.msgid, null);
                                    // 从列表中直接删除
                                    adapter.setMessages(null);
                                    messages = null;
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    // 从列表中直接删除
                                    adapter.getMessages().remove(position);
                                    //数据库删除
                                    CircleMessageDao.deleteByMsgId(msg.msgid, null);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleRight:
                // Clearing happens only on the positive button; the screen is reset to empty
                // before the table clear is issued.
                DialogFactory.getInstance().showConfirm(this, null, "清空所有消息？", new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            adapter.setMessages(null);
                            messages = null;
                            clearButton.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            //数据库删除
                            CircleMessageDao.clearTable((BooleanCallback) null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
