/*
 * Searches the messages of one chat for a keyword and hands the chosen message's id back to the
 * activity that started this screen. The chat id and type come from the launching intent. A
 * non-empty edit in the search box, or a tap on the search button, calls searchMessages. That
 * method starts a thread which queries either the group or the personal message DAO. Each DAO
 * callback keeps the messages whose nickname or face-converted body contains the query and wraps
 * them as ChatMessageSearch items. It posts them to the Handler built in initData, which hides the
 * spinner, toggles the empty view and fills the adapter. Tapping a row returns that row's message
 * id as the result and closes the screen.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.ChatMessageSearchAdapter;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.ChatMessageSearch;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.db.ChatMessageDao;
import com.dralevo.squaredance.db.GroupChatMessageDao;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.view.EditTextWithDel;
import com.dralevo.view.faceview.FaceUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the last trimmed text of the search box. searchMessages reads it when a query starts,
     * and the handler passes it to the adapter when results arrive.
     */
    String keyword;
    /**
     * Replaced by every handler message and stays null until the first reply. Row clicks index
     * into it, so it must be the same list given to adapter.setItems.
     */
    List<ChatMessageSearch> results;
    private EditTextWithDel searchEdit;
    private String chatId;
    /**
     * A value of 1 selects group messages. Any other value selects personal messages.
     */
    private int chatType;
    /**
     * The only path from the search thread and DAO callbacks back to the views.
     */
    private Handler handler;

    ChatMessageSearchAdapter adapter;
    ListView listView;

    LinearLayout emptyView;
    ProgressBar progressBar;
    TextView emptyDescView;
    TextView retryView;
    ImageView emptyImage;
    TextView searchButton;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_search_list);

        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
        retryView = (TextView) findView(R.id.tv_retry);
        emptyImage = (ImageView) findView(R.id.iv_empty);

        listView = (ListView) findView(R.id.listview);
        searchEdit = (EditTextWithDel) findView(R.id.et_search);
        searchButton = (TextView) findView(R.id.tv_search);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // A missing "chat_type" extra defaults to 1, so a search with no type goes to the group
        // DAO.
        chatType = intent.getIntExtra("chat_type", 1);
        chatId = intent.getStringExtra("chat_id");

        emptyImage.setImageResource(R.mipmap.icon_load_error);
        emptyDescView.setText("没有数据");

        // The adapter starts with no items. Only the handler fills it, through setItems.
        adapter = new ChatMessageSearchAdapter(this, null);
        listView.setAdapter(adapter);

        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // A Handler built with no Looper argument binds to the looper of the thread running
        // initData. handleMessage therefore runs there, not on the search thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressBar.setVisibility(View.GONE);
                // Every reply carries a list; an empty one shows the empty view.
                results = (List<ChatMessageSearch>) msg.obj;
                if (results.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // This is the keyword at reply time. If the box changed after the query started,
                // it can differ from the query that produced these results.
                adapter.setKeyword(keyword);
                adapter.setItems(results);
            }
        };

    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position maps directly into results, because the adapter was given
                // that same list. The caller reads the id under "message_id".
                intent.putExtra("message_id", results.get(position).id);
                // RESULT_OK together with the id is what the caller receives once finish() closes
                // this screen.
                setResult(Activity.RESULT_OK, intent);
                ChatMessageSearchActivity.this.finish();
            }
        });
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Text that trims to empty, such as only spaces or a
                // cleared box, starts no search and leaves the previous results on screen.
                keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchMessages();
                    return;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // The keyboard is hidden before either branch runs, so it also closes when the tap
                // ends the screen.
                SoftInputUtils.hideSoftInputFromView(v);
                // The button's current label is compared as plain text. When it equals this fixed
                // string, the tap closes the screen instead of searching.
                if (searchButton.getText().toString().equals("取消")) {
                    finish();
                    return;
                }
                // Unlike the text watcher, this path does not check the keyword for emptiness
                // before searching.
                searchMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Each call starts a new thread. The query uses the keyword as it stands when this method is
     * called.
     */
    public void searchMessages() {
        // The spinner stays visible until the handler receives a reply and hides it.
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Anonymous classes can only capture final locals. Copying the field here keeps each
        // thread tied to its own query even if keyword changes while it runs.
        final String query = keyword;
        new Thread() {
            @Override
            public void run() {
                // Type 1 searches group messages. Every other type goes to the personal-message
                // branch below.
                if (chatType == 1) {
                    GroupChatMessageDao.searchMessages(query, chatId, new ListCallback() {
                        @Override
                        public void onListLoaded(List list) {
                            // A new list is built on every callback. For a null or empty list it
                            // stays empty and the handler is still signalled.
                            final List<ChatMessageSearch> found = new ArrayList<ChatMessageSearch>();
                            if (list != null && list.size() > 0) {
                                for (GroupChatMessage msg : (List<GroupChatMessage>) list) {
                                    boolean hasKeyWord = false;
                                    // The body's {NN} tags become face text before matching. The keyword is
                                    // therefore tested against the converted body, and that
                                    // converted text is what gets shown.
                                    String content = FaceUtils.replaceTagsWithFaceText(msg.body);
                                    // The nickname is tested first, and a hit skips the body test.
                                    // For example, query "ann" with nick "Joanna" and body "hi" is
                                    // kept. contains is case-sensitive, so query "Ann" would miss
                                    // that same nickname.
                                    if (!TextUtils.isEmpty(msg.nick) && msg.nick.contains(query)) {
                                        hasKeyWord = true;
                                        Logger.d("搜到昵称:" + msg.nick);
                                    }
                                    if (!hasKeyWord) {
                                        if (!TextUtils.isEmpty(content)) {
                                            if (content.contains(query)) {
                                                hasKeyWord = true;
                                            }
                                        }
                                    }
                                    if (hasKeyWord) {
                                        ChatMessageSearch item = new ChatMessageSearch();
                                        item.avatar = msg.avatar;
                                        item.faceContent = content;
                                        item.id = msg.id;
                                        try {
                                            // If the time string does not parse, the error is
                                            // reported and item.time keeps its default value. The
                                            // item is still added to the results.
                                            item.time = Long.parseLong(msg.time);
                                        } catch (Exception ex) {
                                            ErrorReporter.report(ex);
                                        }
                                        item.nick = msg.nick;
                                        found.add(item);
                                    }
                                }
                            }

                            // handleMessage reads only obj, never the what code. This call only
                            // queues the message; the handler thread does the UI work.
                            handler.obtainMessage(1, found).sendToTarget();
                        }
                    });
                } else {
                    // Same flow as the group branch, but using the personal-message DAO.
                    ChatMessageDao.searchChatMessages(query, chatId, new ListCallback() {
                        @Override
                        public void onListLoaded(List list) {
                            final List<ChatMessageSearch> found = new ArrayList<ChatMessageSearch>();
                            if (list != null && list.size() > 0) {
                                // Applies the same nickname-then-body filter and the same item
                                // mapping as the group branch, to PersonalChatMessage rows.
                                for (PersonalChatMessage msg : (List<PersonalChatMessage>) list) {
                                    boolean hasKeyWord = false;
                                    String content = FaceUtils.replaceTagsWithFaceText(msg.body);
                                    if (!TextUtils.isEmpty(msg.nick) && msg.nick.contains(query)) {
                                        hasKeyWord = true;
                                        Logger.d("搜到昵称:" + msg.nick);
                                    }
                                    if (!hasKeyWord) {
                                        if (!TextUtils.isEmpty(content)) {
                                            if (content.contains(query)) {
                                                hasKeyWord = true;
                                            }
                                        }
                                    }
                                    if (hasKeyWord) {
                                        ChatMessageSearch item = new ChatMessageSearch();
                                        item.avatar = msg.avatar;
                                        item.faceContent = content;
                                        item.id = msg.id;
                                        try {
                                            item.time = Long.parseLong(msg.time);
                                        } catch (Exception ex) {
                                            ErrorReporter.report(ex);
                                        }
                                        item.nick = msg.nick;
                                        found.add(item);
                                    }
                                }
                            }

                            // Sent for every callback, so the spinner is hidden even when nothing
                            // matched.
                            handler.obtainMessage(1, found).sendToTarget();
                        }
                    });
                }

            }
        }.start();
    }
}
