/*
 * Shows the stored chat history of one conversation in pages of 15 rows, read from ChatMessageDao
 * through callbacks. The message count gives the page count, and the shared messages list backing
 * the adapter is cleared and refilled on each page load. setPageInfo keeps currentPage, totalPages
 * and the "page/total" label in step. Pages change through the up and down buttons, a page number
 * typed into a field that replaces the label while editing, or a message picked in the search
 * screen, whose position selects both the page and the row. Clearing deletes every message of the
 * conversation, posts an event, releases audio and resets the conversation's summary entry.
 */
package com.dralevo.squaredance.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.audio.AudioPlayer;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.PersonalChatAdapter;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.db.ChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.view.ToolBarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人聊天记录
 */
public class PersonChatHistoryActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Shows only the rows of the current page.
     */
    private ListView listView;

    private TextView pagerUpView;

    private TextView pagerDownView;

    /**
     * Shows "page/total"; tapping it swaps it for pageInput until a touch lands outside the field.
     */
    private Button pageShowView;

    private PersonalChatAdapter chatAdapter;
    private AlertDialog dialog;

    /**
     * Number of 15-row pages, rounded up; 0 when the conversation has no messages.
     */
    private int totalPages;

    /**
     * 1-based page on screen, or 0 when there is nothing to show.
     */
    private int currentPage;

    /**
     * Conversation id from the "chatImId" extra; every DAO query, the adapter and the summary
     * reset are keyed by it.
     */
    private String chatImId;
    private View dialogView;
    private View searchView;
    private LinearLayout rootView;

    /**
     * Mutated in place and never reassigned, because this is the list handed to the adapter.
     */
    private List<PersonalChatMessage> messages = new ArrayList<PersonalChatMessage>();

    private EditText pageInput;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dance_team_history);
        initToolBar();

        listView = (ListView) findView(R.id.listView);
        pagerUpView = (TextView) findView(R.id.tv_pager_up);
        pagerDownView = (TextView) findView(R.id.tv_pager_down);
        pageShowView = (Button) findView(R.id.tv_pager_show);
        searchView = (View) findView(R.id.rl_search);
        pageInput = (EditText) findView(R.id.et_page_input);
        rootView = (LinearLayout) findView(R.id.root_view);
    }

    @Override
    protected void initData() {
        // Reads the message count first, because loadPage needs totalPages before it can show the
        // label.
        chatImId = getIntent().getStringExtra("chatImId");

        ChatMessageDao.countMessagesOf(chatImId, new IntCallback() {
            @Override
            public void onIntValue(int count) {
                // Rounds up: 15 messages give 14 / 15 + 1 = 1 page and 16 give 2. The zero test is
                // needed because (0 - 1) / 15 + 1 evaluates to 1 in Java.
                int totalPages = count == 0 ? 0 : (count - 1) / 15 + 1;
                PersonChatHistoryActivity.this.totalPages = totalPages;
                if (PersonChatHistoryActivity.this.totalPages > 0) {
                    loadPage(1);
                } else {
                    setPageInfo(0, 0);
                }
            }
        });

    }

    @Override
    protected void initListener() {
        searchView.setOnClickListener(this);
        pagerUpView.setOnClickListener(this);
        pagerDownView.setOnClickListener(this);
        pageShowView.setOnClickListener(this);


        // loadPage's callback calls chatAdapter, so the adapter must exist before any page result
        // arrives.
        chatAdapter = new PersonalChatAdapter(PersonChatHistoryActivity.this, messages, chatImId, rootView);

        // Re-counts after the adapter reports a change and reloads the current page, clamped to
        // the new last page: on page 3 with the count going from 31 to 30, totalPages becomes 2
        // and page 2 loads.
        chatAdapter.setDataChangeListener(new PersonalChatAdapter.DataChangeListener() {
            @Override
            public void onDataChanged() {
                ChatMessageDao.countMessagesOf(chatImId, new IntCallback() {
                    @Override
                    public void onIntValue(int count) {
                        int totalPages = count == 0 ? 0 : (count - 1) / 15 + 1;
                        PersonChatHistoryActivity.this.totalPages = totalPages;
                        if (PersonChatHistoryActivity.this.totalPages > 0) {
                            loadPage(Math.min(totalPages, currentPage));
                        } else {
                            messages.clear();
                            setPageInfo(0, 0);
                        }

                        // Notifies at once for the cleared case; when a reload runs, loadPage
                        // notifies again once its query returns.
                        chatAdapter.notifyDataSetChanged();
                    }
                });
            }
        });


        listView.setAdapter(chatAdapter);

        // Each edit of the page field loads the typed page immediately.
        pageInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty or non-numeric text, such as after deleting every digit, keeps the current
                // page, and the parse error is reported.
                int page = currentPage;
                try {
                    page = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // An out-of-range entry is clamped and written back with the caret at the end.
                // setText re-enters this listener with the clamped number.
                if (page > totalPages) {
                    page = totalPages;
                    pageInput.setText(page + "");
                    pageInput.setSelection(pageInput.getText().toString().length());

                } else if (page < 1 && totalPages > 0) {
                    page = 1;
                    pageInput.setText(page + "");
                    pageInput.setSelection(pageInput.getText().toString().length());

                }
                currentPage = page;
                loadPage(page);
            }
        });


    }

    @Override
    protected void onResume() {
        AudioPlayer.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
    }

    @Override
    public void onBackPressed() {

        // A back press first closes the adapter's popup. The activity only handles the press
        // itself when dismissPopup returns false.
        if (!chatAdapter.dismissPopup()) {
            super.onBackPressed();
        }
    }

    public void initToolBar() {

        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.chat_record), getString(R.string.clear_chat_record));
        initBackButton();

        // The right header item, labelled for clearing records, opens the confirmation dialog.
        toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View headerItemView) {
                showClearDialog();
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch down outside the page field ends editing: the field hides and the label returns
        // with the current page. If hiding the keyboard returns true, the touch is consumed, so
        // that tap only closes the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] point = new int[2];
            pageInput.getLocationInWindow(point);
            int left = point[0];
            int top = point[1];
            int bottom = top + pageInput.getHeight();
            int right = left + pageInput.getWidth();
            // Strict comparisons, so a touch exactly on the field's edge counts as outside.
            boolean isInput = ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
            if (!isInput) {
                pageInput.setVisibility(View.GONE);
                pageShowView.setVisibility(View.VISIBLE);
                setPageInfo(currentPage, totalPages);
                if (SoftInputUtils.hideKeyboard(PersonChatHistoryActivity.this, pageInput)) {
                    return true;
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadPage(final int page) {
        currentPage = page;
        // Page 3 reads from offset 30, rows 30 to 44. currentPage is set first because the
        // callback reads it for the label.
        int index = (page - 1) * 15;
        ChatMessageDao.findMessagePage(chatImId, index, 15, new ListCallback() {
            @Override
            public void onListLoaded(List l) {
                messages.clear();
                messages.addAll(l);
                setPageInfo(currentPage, totalPages);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes both counters as well as the label; passing 0, 0 resets the screen to the empty
     * state.
     */
    public void setPageInfo(int page, int total) {
        currentPage = page;
        totalPages = total;
        pageShowView.setText(page + "/" + total);
    }

    private void showClearDialog() {

        // With no pages there is nothing to clear, so no dialog opens.
        if (totalPages != 0) {

            dialogView = LayoutInflater.from(PersonChatHistoryActivity.this).inflate(R.layout.alertdialog2, null);
            dialog = new AlertDialog.Builder(PersonChatHistoryActivity.this, 2).create();
            dialog.show();
            // The custom layout replaces the window content after the first show().
            dialog.getWindow().setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            View yes = dialogView.findViewById(R.id.yes);
            View no = dialogView.findViewById(R.id.no);


            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed whether or not the delete succeeds; the screen state
                    // changes only on success.
                    ChatMessageDao.deleteMessagesOf(chatImId, new BooleanCallback() {

                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                //发送事件，删除图片消息
                                PersonalChatActivity.imageMessages.clear();
                                // Tells other listeners that all personal chat messages of this
                                // conversation were deleted.
                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_PERSONAL_CHAT_MSG", "deleteAll"));
                                AudioPlayer.release();
                                // Reset after releasing the player so no row is still shown as
                                // playing.
                                chatAdapter.playingPosition = -1;
                                messages.clear();
                                setPageInfo(0, 0);
                                chatAdapter.notifyDataSetChanged();

                                // Runs after the local state is cleared, so the conversation's
                                // summary entry is also reset.
                                deleteAllMessages();

                            }
                            dialog.dismiss();
                        }
                    });

                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * 重置消息列表中该会话的数量、时间和内容
     */
    public void deleteAllMessages() {
        // Only from_type is filled in, from chatImId, so the saved item refers to this
        // conversation. msg_count, time and body are the column names passed for the update.
        MainMessageList item = new MainMessageList();
        item.from_type = chatImId;
        MessageListDao.saveOrUpdate(item, null, "msg_count", "time", "body");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                Intent intent = new Intent(this, ChatMessageSearchActivity.class);
                // Search runs with chat_type 2 for this conversation; request code 1 is matched in
                // onActivityResult.
                intent.putExtra("chat_type", 2);
                intent.putExtra("chat_id", chatImId);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_pager_up:
                // Does nothing on the first page.
                if (currentPage > 1 && totalPages > 1) {
                    loadPage(currentPage - 1);
                }
                break;

            case R.id.tv_pager_show:
                pageShowView.setVisibility(View.INVISIBLE);
                pageInput.setVisibility(View.VISIBLE);
                // setText also fires the page watcher, so the current page is queried again.
                pageInput.setText(currentPage + "");
                SoftInputUtils.focusAndShowSoftInput(pageInput, this);
                pageInput.requestFocus();
                pageInput.setSelection(pageInput.getText().toString().length());
                break;

            case R.id.tv_pager_down:
                // Does nothing on the last page.
                if (currentPage < totalPages && totalPages > 1) {
                    loadPage(currentPage + 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the result is only used for the search request with data
        // attached.
        if (-1 == resultCode && requestCode == 1 && data != null) {
            final long messageId = data.getLongExtra("message_id", -1L);
            // The id is cast to int for the query. The returned count is used as the message's
            // 1-based position in the conversation.
            ChatMessageDao.countMessagesBefore(chatImId, (int) messageId, new IntCallback() {
                @Override
                public void onIntValue(int value) {
                    final int index = value;
                    // Maps a 1-based position to its page. A value of 16 gives page 2 and row
                    // (16 - 1) % 15 = 0. A value of 15 gives page 1 and row 14.
                    final int page = (index - 1) / 15 + 1;
                    currentPage = page;
                    ChatMessageDao.findMessagePage(chatImId, (page - 1) * 15, 15, new ListCallback() {
                        @Override
                        public void onListLoaded(List l) {
                            messages.clear();
                            messages.addAll(l);
                            setPageInfo(page, totalPages);
                            chatAdapter.notifyDataSetChanged();
                            // Scrolls only after the adapter is notified, so the row exists in the
                            // refreshed list.
                            listView.setSelection((index - 1) % 15);
                        }
                    });
                }
            });

        }

    }
}
