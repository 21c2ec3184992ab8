/*
 * Shows a group's stored chat history fifteen messages per page. Paging works by previous and next
 * buttons, a typed page number, or a jump from the search screen, and a clear-all action empties
 * the history. initData counts the group's messages through GroupChatMessageDao, derives the page
 * count and loads page one. loadPage fetches a fifteen-row slice by offset into the messages list
 * that the ChatMessageAdapter built in initListener displays. currentPage and pageCount are the
 * shared paging state; updatePageInfo writes both and refreshes the "current/total" label. When
 * the adapter reports changed data, the count is redone and the current page reloaded, clamped to
 * the new total.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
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
import com.dralevo.squaredance.adapter.ChatMessageAdapter;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.db.GroupChatMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.view.ToolBarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TeamChatHistoryActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private ListView listView;
    private ChatMessageAdapter adapter;
    private LinearLayout rootView;
    /**
     * Rows of the page on screen; the adapter holds this same list, so every load clears and
     * refills it in place and then calls notifyDataSetChanged.
     */
    private List<GroupChatMessage> messages = new ArrayList<GroupChatMessage>();

    private String groupId;
    private String groupCreator;

    private View searchView;

    private Button pageShowButton;
    private TextView pagerUpView;
    private TextView pagerDownView;
    private EditText pageInput;

    /**
     * Both paging fields are 0 when the group has no messages; otherwise currentPage is 1-based.
     */
    private int pageCount;
    private int currentPage;

    private AlertDialog clearDialog;

    private View dialogView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dance_team_history);
        setupTitleBar();
        listView = findView(R.id.listView);
        pagerUpView = findView(R.id.tv_pager_up);
        pagerDownView = findView(R.id.tv_pager_down);
        pageShowButton = findView(R.id.tv_pager_show);
        searchView = findView(R.id.rl_search);
        pageInput = findView(R.id.et_page_input);
        rootView = findView(R.id.root_view);
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("im_group_id");
        groupCreator = getIntent().getStringExtra("group_creater");
        GroupChatMessageDao.countMessages(groupId, new IntCallback() {
            @Override
            public void onIntValue(int count) {
                int pages = 0;
                if (count != 0) {
                    // Ceiling division by the page size: 30 messages give 29 / 15 + 1 = 2 pages
                    // and 31 give 3. Zero is handled apart because (0 - 1) / 15 + 1 is 1 in Java's
                    // truncating division.
                    pages = (count - 1) / 15 + 1;
                }
                pageCount = pages;
                if (pageCount > 0) {
                    loadPage(1);
                } else {
                    // With no messages no page is queried and the label reads "0/0".
                    updatePageInfo(0, 0);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        searchView.setOnClickListener(this);
        pagerUpView.setOnClickListener(this);
        pagerDownView.setOnClickListener(this);
        pageShowButton.setOnClickListener(this);

        // Receives groupCreator and groupId as read from the intent in initData.
        adapter = new ChatMessageAdapter(this, messages, groupCreator, groupId, rootView);
        adapter.setDataChangedListener(new ChatMessageAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                // The adapter changed the stored data, so the count is redone because the number
                // of pages may have shrunk.
                GroupChatMessageDao.countMessages(groupId, new IntCallback() {
                    @Override
                    public void onIntValue(int count) {
                        int pages = 0;
                        if (count != 0) {
                            pages = (count - 1) / 15 + 1;
                        }
                        pageCount = pages;
                        if (pageCount > 0) {
                            // Stays on the same page unless it no longer exists. With currentPage
                            // 3 and the count falling from 31 to 30, pageCount becomes 2 and page
                            // 2 is loaded.
                            loadPage(Math.min(pageCount, currentPage));
                        } else {
                            // Nothing is left, so the shown rows are dropped along with the paging
                            // state.
                            messages.clear();
                            updatePageInfo(0, 0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
        listView.setAdapter(adapter);
        pageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Starts from the current page, so text that doesn't parse, such as an empty
                // field, keeps the current page; the parse exception is reported.
                int page = currentPage;
                try {
                    page = Integer.valueOf(s.toString());
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // Clamps from above: typing 9 with 4 pages rewrites the field to 4 and puts the
                // cursor at the end. setText re-enters this watcher with the clamped text.
                if (page > pageCount) {
                    page = pageCount;
                    pageInput.setText(page + "");
                    pageInput.setSelection(pageInput.getText().toString().length());
                } else if (page < 1 && pageCount > 0) {
                    page = 1;
                    pageInput.setText(1 + "");
                    pageInput.setSelection(pageInput.getText().toString().length());
                }
                currentPage = page;
                // Every edit of the field loads the chosen page at once.
                loadPage(currentPage);
            }
        });
    }

    @Override
    protected void onResume() {
        // Audio resumes before super.onResume; it is paused after super.onPause and released after
        // super.onDestroy.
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
        // dismissMenu returning true means a menu was open and is now closed, so back closes only
        // that menu.
        if (!adapter.dismissMenu()) {
            super.onBackPressed();
        }
    }

    public void setupTitleBar() {
        // The right header item opens the clear-history dialog.
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.chat_record), getString(R.string.clear_chat_record));
        initBackButton();
        toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                showClearHistoryDialog();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press anywhere outside the page-number field swaps the field back for the label and
        // refreshes it. When hiding the keyboard reports true, the press is consumed so it doesn't
        // also reach the view beneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = {0, 0};
            pageInput.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + pageInput.getHeight();
            int right = left + pageInput.getWidth();
            // The field's rectangle comes from its position in the window; the strict comparisons
            // make a press exactly on an edge count as outside.
            boolean isInput = event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom;
            if (!isInput) {
                pageInput.setVisibility(View.GONE);
                pageShowButton.setVisibility(View.VISIBLE);
                updatePageInfo(currentPage, pageCount);
                if (SoftInputUtils.hideKeyboard(this, pageInput))
                    return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Sets currentPage before the query so the callback's label uses it. Page 3 gives offset 30,
     * which is the 31st to 45th messages.
     */
    public void loadPage(int page) {
        currentPage = page;
        int offset = (currentPage - 1) * 15;
        GroupChatMessageDao.loadMessagePage(groupId, offset, 15, new ListCallback<GroupChatMessage>() {
            @Override
            public void onListLoaded(List<GroupChatMessage> list) {
                messages.clear();
                messages.addAll(list);
                // Keeps the existing pageCount; only the current page changes here.
                updatePageInfo(currentPage, pageCount);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes both paging fields as well as the label, so callers reset state through this method,
     * as "0/0" on clearing.
     */
    public void updatePageInfo(int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        pageShowButton.setText(currentPage + "/" + pageCount);
    }

    private void showClearHistoryDialog() {
        // 清空本地聊天记录
        if (pageCount != 0) {
            dialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog2, null);
            clearDialog = new AlertDialog.Builder(this, 2).create();
            clearDialog.show();
            // The custom layout is set on the window after show, because an AlertDialog builds its
            // own content when first shown.
            clearDialog.getWindow().setContentView(dialogView);
            clearDialog.setCanceledOnTouchOutside(true);
            View yesView = dialogView.findViewById(R.id.yes);
            View noView = dialogView.findViewById(R.id.no);
            yesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success, the shared image list in TeamChatActivity is emptied and an
                    // EventBus event tells other screens everything was deleted. Playback is
                    // released and the page and paging reset to "0/0" before the main message list
                    // entry is updated. The dialog is dismissed whether or not deletion succeeded.
                    GroupChatMessageDao.deleteMessagesTo(groupId, new BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                TeamChatActivity.imageMessages.clear();
                                EventBus.getDefault().post(new EventEntity("EVENT_KEY_DELETE_TEAM_CHAT_MSG", "deleteAll"));
                                AudioPlayer.release();
                                // Playback was just released, so the adapter's playing position is
                                // set to -1.
                                adapter.playingPosition = -1;
                                messages.clear();
                                updatePageInfo(0, 0);
                                adapter.notifyDataSetChanged();
                                updateMainMessageList();
                            }
                            clearDialog.dismiss();
                        }
                    });
                }
            });
            noView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                }
            });
            clearDialog.show();
        }
    }

    /**
     * Saves a MainMessageList entry that has only from_type set to this group, passing the
     * msg_count, time and body column names.
     */
    public void updateMainMessageList() {
        MainMessageList mainMessageList = new MainMessageList();
        mainMessageList.from_type = groupId;
        MessageListDao.saveOrUpdate(mainMessageList, null, "msg_count", "time", "body");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                Intent intent = new Intent(this, ChatMessageSearchActivity.class);
                // Request code 1 is the one onActivityResult matches for a search result.
                intent.putExtra("chat_type", 1);
                intent.putExtra("chat_id", groupId);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_pager_up:
                // Moves back only when not already on the first page.
                if (currentPage > 1 && pageCount > 1) {
                    loadPage(currentPage - 1);
                }
                break;
            case R.id.tv_pager_show:
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // field is shown.
                pageShowButton.setVisibility(View.INVISIBLE);
                pageInput.setVisibility(View.VISIBLE);
                pageInput.setText(currentPage + "");
                SoftInputUtils.focusAndShowSoftInput(pageInput, this);
                pageInput.requestFocus();
                pageInput.setSelection(pageInput.getText().toString().length());
                break;
            case R.id.tv_pager_down:
                // Moves forward only when not already on the last page.
                if (currentPage < pageCount && pageCount > 1) {
                    loadPage(currentPage + 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                // A missing extra gives -1; the id is narrowed to int for the count query.
                long messageId = data.getLongExtra("message_id", -1);
                // The returned count is treated as the chosen message's 1-based position in the
                // group history.
                GroupChatMessageDao.countMessagesBefore(groupId, (int) messageId, new IntCallback() {
                    @Override
                    public void onIntValue(int position) {
                        // A position of 16 gives page 2 and list row (16 - 1) % 15 = 0. A position
                        // of 15 gives page 1 and row 14.
                        int page = (position - 1) / 15 + 1;

                        currentPage = page;
                        int offset = (currentPage - 1) * 15;
                        // Loads the same slice as loadPage would, but inline, so the callback can
                        // scroll to the message's row once the rows are in place.
                        GroupChatMessageDao.loadMessagePage(groupId, offset, 15, new ListCallback<GroupChatMessage>() {
                            @Override
                            public void onListLoaded(List<GroupChatMessage> list) {
                                messages.clear();
                                messages.addAll(list);
                                updatePageInfo(page, pageCount);
                                adapter.notifyDataSetChanged();
                                listView.setSelection((position - 1) % 15);
                            }
                        });
                    }
                });

            }
        }
    }
}
