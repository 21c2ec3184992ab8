/*
 * Shows one dance-circle post and its comments, fetched by the id passed in the intent, and lets
 * the user comment on the post or reply to a comment. The detail request's onSuccess and onFailure
 * callbacks and the comment-submit callback all work on one DanceCircleItem, which the adapter
 * renders. The input area has three view states: closed, keyboard and face panel. A global-layout
 * listener watches the keyboard height and drives state changes and list scrolling through the
 * Handler, so the reply target must be set before the keyboard opens. Successful comments are
 * added to the item locally, and the edited item is posted on the EventBus when the activity is
 * destroyed.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.CircleDetailAdapter;
import com.dralevo.squaredance.bean.EventCircle;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.CircleDetailEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;
import com.dralevo.view.photoview.ViewPagerActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动态详情
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The values 2 (MSG_SET_VIEW_STATE) and 3 (MSG_SHOW_FACE) double as view-state values for
     * setViewState, meaning keyboard input and face panel, and MSG_SET_VIEW_STATE - 1 (that is, 1)
     * means the input is closed.
     */
    private final int MSG_SCROLL_OFFSET = 1;
    private final int MSG_SET_VIEW_STATE = 2;
    private final int MSG_SHOW_FACE = 3;
    private final int MSG_SHOW_FACE_DELAYED = 4;
    private final int MSG_RESTORE_LIST = 5;
    /**
     * 自动评论回复
     */
    private final int MSG_REPLY_TARGET = 6;
    /**
     * Set only by a successful comment submission; onDestroy checks it to decide whether to post
     * the item back.
     */
    public boolean dataChanged;
    int statusBarHeight;
    LinearLayout rootLayout;
    ToolBarView toolBar;
    ListView listView;
    LinearLayout bottomLayout;
    LinearLayout inputLayout;
    FaceEditText faceEditText;
    Button replySubmitButton;
    StaticRichEditText editText;
    int toolBarHeight;
    int screenHeight;
    private int keyboardHeight;
    /**
     * Distance in pixels from the selected comment's bottom edge to the bottom of its post row; it
     * is 0 when commenting on the post itself.
     */
    private int selectedCommentBottom;
    FaceContainer faceContainer;
    Handler handler;
    /**
     * Scroll message prepared when a comment or reply starts; the layout listener sends it once
     * the keyboard has appeared, then clears it.
     */
    Message pendingMessage;
    LinearLayout emptyView;
    TextView retryText;
    TextView emptyDescText;
    ProgressBar progressBar;
    ImageView emptyImage;
    /**
     * Last non-zero keyboard height, used to size the face panel so it fills the space the
     * keyboard left.
     */
    private int lastKeyboardHeight;
    /**
     * Starts at -1, which counts as not closed until the first setViewState(1) call, which
     * onSuccess makes.
     */
    private int viewState = -1;
    private int selectedCirclePosition;
    private int selectedCommentIndex;
    /**
     * 0 means a comment on the post and 1 means a reply to a comment; it picks the operation type
     * sent in onClick.
     */
    private int commentType;
    private String toUserId;
    private String toMUserId;
    private String toNickname;
    private CircleDetailAdapter adapter;
    /**
     * Unsent text keyed by the edit text's tag, which is the post id for a comment or the comment
     * id for a reply.
     */
    private HashMap<String, String> draftMap = null;
    private int selectedCircleItemHeight;
    private String dynamicId;
    private int goType;
    /**
     * When 1, the input opens by itself after loading, and a successful comment also posts an
     * EventCircle.
     */
    private DanceCircleItem circleItem;
    /**
     * Index of the comment to reply to on auto-reply; -1 means comment on the post instead.
     */
    private int intentCommentPosition;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_detail);
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        listView = (ListView) findView(R.id.listview);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        inputLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_input);
        faceEditText = (FaceEditText) bottomLayout.findViewById(R.id.face_edit_text);
        replySubmitButton = (Button) bottomLayout.findViewById(R.id.btn_reply_submit);
        editText = faceEditText.getEditText();
        faceContainer = (FaceContainer) bottomLayout.findViewById(R.id.face_container);

        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescText = (TextView) findView(R.id.tv_empty_desc);
        retryText = (TextView) findView(R.id.tv_retry);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        draftMap = new HashMap<>();

        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        DisplayMetrics dm = ViewUtils.getDisplayMetrics(this);
        screenHeight = dm.heightPixels;

        Intent intent = getIntent();
        dynamicId = intent.getStringExtra("dynamic_id");
        goType = intent.getIntExtra("go_type", 0);
        intentCommentPosition = intent.getIntExtra("commentPosition", -1);
        adapter = new CircleDetailAdapter(this);
        /**
         * 点击图片
         */
        adapter.setImageItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup view, View itemView, int position) {
                MultiImageView multiImageView = (MultiImageView) view;
                ArrayList<String> mImagesList = (ArrayList<String>) multiImageView.getImagesList();

                ArrayList<String> picList = new ArrayList<String>();
                for (String imagePath : mImagesList) {
                    picList.add(ImageUrlUtils.stripQuery(imagePath));
                }

                // Opens the full-screen pager at the tapped index with the view's own image list.
                Intent intent = new Intent(CircleDetailActivity.this, ViewPagerActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("paths", mImagesList);
                startActivity(intent);
            }
        });

        listView.setAdapter(adapter);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCROLL_OFFSET:
                        // Places the row so the selected comment's bottom, or the row's bottom
                        // when selectedCommentBottom is 0, sits just above the input bar. Example:
                        // screen 1920, row 800, keyboard 700, status 60, toolbar 150, bottom bar
                        // 120 and comment bottom 200 give 290. The row then ends at 210+290+800 =
                        // 1300 and the comment at 1100, which equals 1920-700-120, the top of the
                        // bar.
                        int listviewOffset = screenHeight - selectedCircleItemHeight - keyboardHeight - statusBarHeight - toolBarHeight - bottomLayout.getHeight() + selectedCommentBottom;
                        Logger.d("listviewOffset:" + listviewOffset + ",screenHeight:" + screenHeight + ",mSelectCircleItemH:" + selectedCircleItemHeight + ",curKeyBoardHeight:" + keyboardHeight + ",toolbarH:" + toolBarHeight + ",ll_input.getHeight" + inputLayout.getHeight() + ",mSelectCommentItemBottom:" + selectedCommentBottom + ",statusBarH:" + statusBarHeight);
                        listView.setSelectionFromTop(msg.arg1, listviewOffset);
                        break;
                    case MSG_SET_VIEW_STATE:
                        setViewState(msg.arg1);
                        break;
                    case MSG_SHOW_FACE:
                        // The face state may have been left during the delay, so the panel is
                        // shown only if the state is still 3.
                        if (viewState != 3) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
                            // The panel takes the last keyboard height so the input bar stays
                            // where the keyboard had put it. When the size had to change, the same
                            // height and visibility are applied again after 300 ms, again only if
                            // the face state still holds.
                            if (containerParams.height != lastKeyboardHeight) {
                                containerParams.height = lastKeyboardHeight;
                                faceContainer.setLayoutParams(containerParams);
                                faceContainer.setVisibility(View.VISIBLE);

                                sendEmptyMessageDelayed(MSG_SHOW_FACE_DELAYED, 300);
                            } else {
                                faceContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    case MSG_SHOW_FACE_DELAYED:
                        if (viewState != 3) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) faceContainer.getLayoutParams();
                            containerParams.height = lastKeyboardHeight;
                            faceContainer.setLayoutParams(containerParams);
                            faceContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_RESTORE_LIST:
                        // Returns the list to weight-based sizing after the freeze set in
                        // onInputTypeChanged.
                        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        listParams.weight = 1;
                        listParams.height = 0;
                        listView.setLayoutParams(listParams);
                        break;
                    case MSG_REPLY_TARGET:
                        startAutoReply();
                        break;
                }
            }
        };

        // Without a network the request is skipped and the empty view shows the network-error text
        // at once.
        if (DeviceUtils.isNetworkConnected()) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ApiManager.getInstance().getGroupApi().getCircleDetail(this, dynamicId);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescText.setText(R.string.empty_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
    }

    @Override
    protected void initListener() {
        // Without a post id there is nothing to show, so the activity closes before any listener
        // is attached.
        if (TextUtils.isEmpty(dynamicId)) {
            finish();
            return;
        }
        observeLayoutChanges();
        replySubmitButton.setOnClickListener(this);
        faceEditText.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangeListener() {
            @Override
            public void onInputTypeChanged(int newType) {
                boolean changed = false;
                // Input type 1 maps to the keyboard state and any other type to the face-panel
                // state.
                if (1 == newType) {
                    changed = setViewState(MSG_SET_VIEW_STATE);
                } else {
                    changed = setViewState(MSG_SHOW_FACE);
                }
                if (changed) {
                    // Only on a real state change, the list is pinned at its current pixel height
                    // so it does not resize while the keyboard and face panel swap. After 300 ms,
                    // MSG_RESTORE_LIST gives it back its weight.
                    int listHeight = listView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    params.weight = 0;
                    params.height = listHeight;
                    listView.setLayoutParams(params);

                    handler.sendEmptyMessageDelayed(MSG_RESTORE_LIST, 300);
                }
            }
        });

        adapter.setItemClickListener(new CircleDetailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.d("CircleDetailActivity", "circlePosition--" + position);
                switch (view.getId()) {
                    case R.id.tv_comment:
                        // Falls back to the toolbar height until the layout listener has read the
                        // real status-bar height from the visible frame.
                        if (statusBarHeight <= 0) {
                            statusBarHeight = toolBar.getHeight();
                        }
                        selectedCirclePosition = position;
                        commentType = 0;
                        toUserId = null;
                        toNickname = null;
                        toMUserId = null;
                        editText.setHint("评论");
                        // The post id becomes both the draft key and the comment target.
                        editText.setTag(adapter.getCircleItem().dynamic_id);
                        // The scroll message is prepared first, the keyboard is then requested,
                        // and the row is measured now. When the keyboard's layout pass fires, the
                        // scroll uses these measured values.
                        pendingMessage = Message.obtain(handler, MSG_SCROLL_OFFSET, selectedCirclePosition, 0);
                        setViewState(MSG_SET_VIEW_STATE);
                        measureCommentOffset(position, 0);

                        break;
                    default:
                        break;
                }
            }
        });

        /**
         * 评论条目操作
         */
        adapter.setCommentActionListener(new CircleDetailAdapter.CommentItemClickListener() {
            @Override
            public void onCommentMenuSelected(int circlePosition, int commentPosition) {
                replyToComment(circlePosition, commentPosition);
            }
        });

        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {

            @Override
            public void onFaceSelected(FaceInfo faceInfo) {
                editText.insertText(faceInfo.faceText);
            }

            @Override
            public void onDelete() {
                editText.deleteBackward();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only edited data is sent back. Tags are turned into face text again and empty nicknames
        // get a default, so the receiving list can show the item as it is.
        if (dataChanged) {
            SyncTimeRecorder.getInstance().setLastRequestTime(System.currentTimeMillis());
            DanceCircleItem circleItem = adapter.getCircleItem();
            if (circleItem != null) {
                circleItem.faceContent = FaceUtils.replaceTagsWithFaceText(circleItem.content);
                if (circleItem.comm_list != null && circleItem.comm_list.size() > 0) {
                    for (CommentItem comment : circleItem.comm_list) {
                        comment.faceContent = FaceUtils.replaceTagsWithFaceText(comment.content);
                        if (TextUtils.isEmpty(comment.nickname)) {
                            comment.nickname = "匿名";
                        }
                        if (!TextUtils.isEmpty(comment.to_user_id)) {
                            if (TextUtils.isEmpty(comment.to_nickname)) {
                                comment.to_nickname = "匿名";
                            }
                        }
                    }
                }

                if (circleItem.like_list != null && circleItem.like_list.size() > 0) {
                    for (LikeItem like : circleItem.like_list) {
                        if (TextUtils.isEmpty(like.nickname)) {
                            like.nickname = "匿名";
                        }
                    }
                }
                EventBus.getDefault().post(new EventEntity("EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE", circleItem));
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 评论操作
     */
    private void replyToComment(int circlePosition, int comPosition) {
        if (statusBarHeight <= 0) {
            statusBarHeight = toolBar.getHeight();
        }
        selectedCirclePosition = circlePosition;
        selectedCommentIndex = comPosition;
        commentType = 1;

        // The reply target is taken from the comment at comPosition, so the index must lie inside
        // comm_list.
        CommentItem commentItem = adapter.getCircleItem().comm_list.get(comPosition);
        toUserId = commentItem.user_id;
        toNickname = commentItem.nickname;
        toMUserId = commentItem.m_user_id;
        // Sent later by the layout listener once the keyboard is up. See the new-comment path in
        // onItemClick.
        pendingMessage = Message.obtain(handler, MSG_SCROLL_OFFSET, selectedCirclePosition, 0);

        editText.setHint("回复 " + toNickname + ":");
        // The comment id is set as the tag before setViewState, so the draft restored there
        // belongs to this comment.
        editText.setTag(adapter.getCircleItem().comm_list.get(comPosition).comm_id);
        setViewState(MSG_SET_VIEW_STATE);

        measureCommentOffset(circlePosition, 1);
    }

    /**
     * Returns true only when the state really changes and the activity is not finishing. Callers
     * use the result to decide whether to freeze the list height. Calling it with the current
     * state does nothing.
     */
    private synchronized boolean setViewState(int newViewState) {
        boolean changed = false;
        Logger.d("viewState:" + newViewState + ",curViewState:" + viewState);
        if (viewState != newViewState && !isFinishing()) {
            // The toolbar height is read lazily because it is 0 until the first layout.
            if (toolBarHeight <= 0) {
                toolBarHeight = toolBar.getHeight();
            }
            viewState = newViewState;
            switch (newViewState) {
                case MSG_SET_VIEW_STATE:
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (faceContainer != null) {
                        faceContainer.setVisibility(View.GONE);
                    }
                    SoftInputUtils.showSoftInputFromView(editText);

                    // A saved draft is restored only when both the tag and the draft are
                    // non-empty; otherwise the text is left as it is.
                    String text = (String) editText.getTag();
                    String draft = draftMap.get(text);
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(draft)) {
                        editText.setText(draft);
                        editText.setSelection(draft.length());
                    }
                    // Keeps the FaceEditText's own mode in step with the keyboard state, as the
                    // face case does with type 2.
                    faceEditText.setInputType(1);
                    break;
                case MSG_SHOW_FACE:
                    bottomLayout.setVisibility(View.VISIBLE);
                    SoftInputUtils.hideSoftInputFromEditText(editText);
                    faceEditText.setInputType(2);
                    faceContainer.setVisibility(View.VISIBLE);

                    break;
                // Closed state: the current text is stored as the draft under the tag, then the
                // text and tag are cleared so the next target starts fresh.
                case 1:
                    SoftInputUtils.hideSoftInputFromEditText(editText);
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (faceContainer != null) {
                        faceContainer.setVisibility(View.GONE);
                    }

                    String key = (String) editText.getTag();
                    if (!TextUtils.isEmpty(key)) {
                        draftMap.put(key, editText.getText().toString());
                    }
                    editText.setText("");
                    editText.setTag(null);
                    break;
            }
            changed = true;
        }

        return changed;
    }

    /**
     * 评论测量偏移量
     */
    private void measureCommentOffset(int circlePosition, int commentType) {
        // The post row is found among the list's children by its offset from the first visible
        // position, so the row must currently be laid out on screen.
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        View nextItem = listView.getChildAt(circlePosition - firstVisibleIndex);
        selectedCircleItemHeight = nextItem.getHeight();

        if (commentType == 1) {
            MyNotScrollListView comments = (MyNotScrollListView) nextItem.findViewById(R.id.commentList);
            if (comments != null) {
                int firstVisibleCommentIndex = comments.getFirstVisiblePosition();
                View itemView = comments.getChildAt(selectedCommentIndex - firstVisibleCommentIndex);
                if (itemView != null) {
                    // Example: a comment ending at 100 inside a comment list 300 high adds 200;
                    // that list ending at 500 inside the row 550 high adds 50. The loop stops at
                    // the row, giving 250.
                    selectedCommentBottom = 0;
                    int subItemBottom = 0;
                    // sum the space below the comment in each parent up to the circle item
                    do {

                        subItemBottom = itemView.getBottom();
                        itemView = (View) itemView.getParent();
                        if (itemView != null) {
                            Logger.d("parentView.getHeight():" + itemView.getHeight() + ",subItemBottom:" + subItemBottom + "(parentView.getHeight() - subItemBottom):" + (itemView.getHeight() - subItemBottom));
                            selectedCommentBottom += itemView.getHeight() - subItemBottom;
                        }

                    } while (itemView != null && itemView != nextItem);
                }
            }

        } else {
            selectedCommentBottom = 0;
        }
    }

    /**
     * 监听布局高度变化
     */
    private void observeLayoutChanges() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The visible frame's top is the status bar's height, and the part of the screen
                // below its bottom is taken as the keyboard.
                rootLayout.getWindowVisibleDisplayFrame(r);
                statusBarHeight = r.top;
                int curKeyboardHeight = screenHeight - r.bottom;
                // A gap no larger than the status bar is treated as no keyboard.
                if (curKeyboardHeight <= r.top) {
                    curKeyboardHeight = 0;
                }
                // Acts only when the keyboard height changes, so repeated layout passes at the
                // same height do nothing.
                if (curKeyboardHeight != keyboardHeight) {
                    keyboardHeight = curKeyboardHeight;
                    if (keyboardHeight > 0) {
                        lastKeyboardHeight = keyboardHeight;
                    }
                    // When the keyboard closes, the face panel is shown after 100 ms if the face
                    // state was chosen; otherwise the input is closed by sending state 1 as arg1.
                    if (keyboardHeight == 0) {
                        if (MSG_SHOW_FACE == viewState) {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_FACE, 100);
                        } else {
                            Message msg = Message.obtain(handler, MSG_SET_VIEW_STATE, 1, 0);
                            handler.sendMessageDelayed(msg, 100);
                        }
                    } else {
                        // When the keyboard opens, the pending scroll runs after 50 ms and is
                        // cleared, so it runs once per comment or reply start.
                        if (pendingMessage != null) {
                            handler.sendMessageDelayed(pendingMessage, 50);
                            pendingMessage = null;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply_submit:
                String content = editText.getText().toString();
                // Face text is turned into {NN} tags before sending, and the blank check is done on
                // that text.
                content = FaceUtils.replaceFaceTextWithTags(content);

                // Text made only of whitespace counts as empty and is not sent.
                if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                    ToastUtils.showShortToast(this, "评论内容不能为空");
                    return;
                }
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                    return;
                }

                // The callback copies the target fields now, so a later change of target does not
                // alter the comment added when this request succeeds.
                ResultCallback commentSubmitCallback = new CommentSubmitCallback(commentType, toUserId, toMUserId, toNickname, content);
                // 2=评论，3=回复
                String operType = commentType == 1 ? "3" : "2";
                ApiManager.getInstance().getGroupApi().addComment(commentSubmitCallback, content,
                        operType, dynamicId, toUserId);
                // The text is cleared before the input closes, so the closed state stores an empty
                // draft for this target and the sent text does not come back.
                editText.setText("");
                setViewState(MSG_SET_VIEW_STATE - 1);

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int reqCode, String retCode, Object data) {
        super.onSuccess(reqCode, retCode, data);
        Logger.d("data:" + data);
        progressBar.setVisibility(View.GONE);
        // Closing the input here also moves viewState from its starting value of -1 to 1.
        setViewState(MSG_SET_VIEW_STATE - 1);
        if (data != null) {
            switch (reqCode) {
                case 1007:
                    CircleDetailEntity mapEntity = (CircleDetailEntity) data;
                    // Only a successful response with data replaces the shown item; otherwise the
                    // earlier item, if any, stays.
                    if (mapEntity.isSuccess() && mapEntity.res_data != null) {
                        circleItem = mapEntity.res_data;
                        adapter.setCircleItem(mapEntity.res_data);

                        Logger.d("entity.res_data:" + mapEntity.res_data);
                        adapter.notifyDataSetChanged();
                        // For goType 1, the input opens by itself 500 ms after the list has been
                        // refreshed.
                        if (goType == 1) {
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(MSG_REPLY_TARGET, 500);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // The empty view is shown only when no item has ever loaded; its text tells a network
            // error apart from empty data by the current connection.
            if (circleItem != null) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (DeviceUtils.isNetworkConnected()) {
                    emptyDescText.setText(R.string.empty_data);
                } else {
                    emptyDescText.setText(R.string.empty_network_error);
                }
            }

        }

    }

    @Override
    public void onFailure(int reqCode, String retCode) {
        super.onFailure(reqCode, retCode);
        progressBar.setVisibility(View.GONE);
        // A failure keeps any item already shown and uses the same empty-view rules as onSuccess.
        if (circleItem != null) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (DeviceUtils.isNetworkConnected()) {
                emptyDescText.setText(R.string.empty_data);
            } else {
                emptyDescText.setText(R.string.empty_network_error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the face panel; any other state leaves the activity as usual.
        if (viewState == MSG_SHOW_FACE) {
            setViewState(MSG_SET_VIEW_STATE - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down on the list while the input is not closed only closes the input and is
        // consumed, so the tap does not reach the list's items.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && viewState != (MSG_SET_VIEW_STATE - 1) && ViewUtils.isPointInsideView(listView, ev)) {
            setViewState(MSG_SET_VIEW_STATE - 1);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startAutoReply() {
        // Without a comment index, it opens a new comment on the post at list position 0; with
        // one, it opens a reply to that comment of the same post.
        if (intentCommentPosition == -1) {
            if (statusBarHeight <= 0) {
                statusBarHeight = toolBar.getHeight();
            }
            selectedCirclePosition = 0;
            commentType = 0;
            toUserId = null;
            toNickname = null;
            toMUserId = null;
            editText.setHint("评论");
            editText.setTag(adapter.getCircleItem().dynamic_id);
            pendingMessage = Message.obtain(handler, MSG_SCROLL_OFFSET, selectedCirclePosition, 0);
            setViewState(MSG_SET_VIEW_STATE);
            measureCommentOffset(0, 0);
        } else {
            replyToComment(0, intentCommentPosition);
        }

    }

    /**
     * Handles the comment-submit response with the target values captured at send time; it changes
     * only the activity's current item and the outgoing notices.
     */
    class CommentSubmitCallback implements ResultCallback {

        int commentType;
        String toUserId;
        String toMUserId;
        String toNickname;
        String content;

        public CommentSubmitCallback(int commentType, String toUserId, String toMUserId, String toNickname, String content) {
            this.commentType = commentType;
            this.toUserId = toUserId;
            this.toMUserId = toMUserId;
            this.toNickname = toNickname;
            this.content = content;
        }

        @Override
        public void onSuccess(int reqCode, String retCode, Object data) {
            MobclickAgent.onEvent(CircleDetailActivity.this, TrackingConstants.Codes.wyqpls);
            // dataChanged is set before data is checked, so even a successful response without
            // data makes onDestroy post the item back.
            dataChanged = true;
            if (data != null) {
                MapEntity mapEntity = (MapEntity) data;
                // The server's record_id becomes the new comment's id.
                String commentId = mapEntity.res_data.get("record_id");
                DanceCircleItem circleItem = CircleDetailActivity.this.circleItem;
                if (circleItem != null) {
                    if (circleItem.comm_list == null) {
                        circleItem.comm_list = new ArrayList<>();
                    }
                    UserPrefs userPrefs = UserPrefs.getInstance();
                    UserPrefs.UserInfoStore user = userPrefs.getUserInfo();
                    String userId = user.getUserId();
                    String nickname = user.getNickName();
                    // An empty nickname of the current user is shown as "自己".
                    nickname = TextUtils.isEmpty(nickname) ? "自己" : nickname;
                    CommentItem commentItem = new CommentItem(commentId, userId,
                            user.getMUserId(),
                            nickname, toUserId, toNickname, content, FaceUtils.replaceTagsWithFaceText(content), user.getAvatarAddress(),
                            DateUtil.getDate(System.currentTimeMillis()));
                    circleItem.comm_list.add(commentItem);
                    adapter.notifyDataSetChanged();

                    // A notice is sent unless the user comments on their own post; a reply to a
                    // comment is always announced. Example: the post owner replying to a visitor
                    // has a non-null toUserId, so a notice is sent.
                    if (!userId.equals(circleItem.user_id) || toUserId != null) {
                        String picUrl = null;
                        if (circleItem.pic_list != null && circleItem.pic_list.size() > 0) {
                            picUrl = circleItem.pic_list.get(0);
                        }
                        // For a comment the notice goes to the post owner's m_user_id; for a reply
                        // it goes to the replied user's.
                        String formMUserId = commentType == 0 ? circleItem.m_user_id : toMUserId;

                        // The first picture is the preview; if the post has none, the cover
                        // picture from dyna_para is used when present.
                        if (picUrl == null && circleItem.dyna_para != null && circleItem.dyna_para.para != null) {
                            picUrl = circleItem.dyna_para.para.cover_pic;
                        }
                        XmppMessageHelper.sendCircleNotice(formMUserId, circleItem.dynamic_id, content, -1, circleItem.video_img, picUrl, circleItem.content, toUserId, toNickname);

                        // For goType 1, an EventCircle with the comment's details is also posted
                        // on the EventBus.
                        if (goType == 1) {
                            EventCircle c = new EventCircle();
                            c.setmCommentType(commentType);
                            c.setToUserid(toUserId);
                            c.setM_dynamic_id(dynamicId);
                            c.setToNickName(toNickname);
                            c.setComm_id(commentId);
                            c.setReplyText(content);
                            EventBus.getDefault().post(c);
                        }
                    }

                }
            }
        }

        @Override
        public void onFailure(int reqCode, String retCode) {

        }
    }
}
