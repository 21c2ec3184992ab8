/*
 * Shows one user's circle feed: a header with avatar, nickname and banner, then a paged list of
 * dynamics that the group API returns through onSuccess with status 1004. Tapping a dynamic's
 * comment button or an existing comment records the reply target in fields, opens a bottom input
 * bar and queues a TYPE_SCROLL message. The global-layout keyboard listener sends that message
 * once the keyboard is up, so the tapped row lands just above the input. inputMode (1 hidden, 2
 * keyboard, 3 face panel) is changed only through switchInputMode, which also saves and restores
 * drafts keyed by the edit text's tag. A submitted comment goes to addComment with a
 * CommentSubmitCallback that appends it locally and sends an XMPP notice, while EventBus events
 * replace, reload or remove items.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.CircleAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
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
import java.util.List;

/**
 * initListener installs listeners on the adapter that initData creates, so initData has to run
 * before initListener.
 */
public class UserCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The value 5 is replaced by calcPageSize during initView. pageSize is the request size, the
     * short-page test for the end of data, and the minimum item count before scrolling can load
     * more.
     */
    private int pageSize = 5;
    private CircleAdapter adapter;
    ToolBarView toolBar;
    ListView listView;
    LinearLayout bottomLayout;
    LinearLayout inputLayout;
    LinearLayout rootLayout;
    FaceEditText faceEditText;
    Button submitButton;
    Handler handler;

    /**
     * TYPE_REPLY and TYPE_FACE are both handler codes and inputMode values (2 and 3). The hidden
     * mode is the literal 1, which matches TYPE_SCROLL only numerically.
     */
    private final int TYPE_SCROLL = 1;
    private final int TYPE_REPLY = 2;
    private final int TYPE_FACE = 3;
    private final int TYPE_KEYBOARD = 4;
    private final int TYPE_RESIZE = 5;

    private String userId;
    private String nickname;
    private String avatar;
    /**
     * These fields describe the current reply target. The listeners set them and onClick copies
     * them into a CommentSubmitCallback. replyType 0 means a comment on the dynamic itself, with
     * the user fields null. replyType 1 means a reply to an existing comment.
     */
    private String replyMUserId;
    private String replyUserId;
    private String replyNickname;
    private int replyType;

    /**
     * statusBarHeight starts from ViewUtils and is then overwritten with the visible frame's top
     * on every layout pass. titleBarHeight is captured lazily from the toolbar once it has a
     * measured height.
     */
    int statusBarHeight;
    int titleBarHeight;
    int screenHeight;
    /**
     * headHeight is the tapped row's height and scrollOffset is the distance from the tapped
     * comment's bottom to the row's bottom. scrollToComment sets both, and TYPE_SCROLL reads them.
     */
    private int headHeight;
    private int scrollOffset;
    /**
     * keyboardHeight is the current keyboard height, 0 when hidden. lastKeyboardHeight keeps the
     * last non-zero value so the face panel can take the keyboard's size after the keyboard
     * closes.
     */
    private int keyboardHeight;
    private int lastKeyboardHeight;
    // 1: input hidden, 2: soft keyboard, 3: face panel
    private int inputMode;
    /**
     * Holds a TYPE_SCROLL message until the layout listener sees the keyboard appear. The listener
     * then sends it once and clears it.
     */
    Message pendingMessage;
    FaceContainer faceContainer;
    StaticRichEditText contentEditText;

    /**
     * replyItemPosition indexes the adapter's data list, which does not count the list header.
     * replyCommentPosition is a child index inside the row's nested comment list.
     */
    private int replyItemPosition;
    private int replyCommentPosition;
    /**
     * Maps the edit text's tag (a dynamic_id or comm_id) to unsent text. A draft is saved when the
     * input closes and restored when the same target is opened again.
     */
    private HashMap<String, String> draftMap = null;
    /**
     * Holds only the server items. For the viewer's own circle the adapter gets a separate copy
     * with one extra entry in front, so indices in the two lists differ by one.
     */
    List<DanceCircleItem> dynamicList;
    /**
     * wasAtBottom makes loading edge-triggered, so staying at the bottom does not start another
     * request. userScrolled becomes true on the first scroll state change and keeps layout-driven
     * onScroll calls from loading before the user scrolls.
     */
    private boolean wasAtBottom;
    private boolean userScrolled;
    /**
     * refreshing and loadingMore tell onSuccess whether to replace or append dynamicList.
     * noMoreData stops paging after a short or empty page.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    private boolean unused;
    private boolean hasLoaded;
    View headerView;
    FrameLayout avatarLayout;
    ImageView avatarImage;
    ImageView bannerImage;
    TextView nickText;
    final String loadingText = "正在加载";
    final String noMoreText = "没有更多数据";


    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_circle);
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        listView = (ListView) findView(R.id.listview);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        inputLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_input);
        faceEditText = (FaceEditText) bottomLayout.findViewById(R.id.face_edit_text);
        submitButton = (Button) bottomLayout.findViewById(R.id.btn_reply_submit);
        contentEditText = faceEditText.getEditText();
        faceContainer = (FaceContainer) bottomLayout.findViewById(R.id.face_container);

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_user_circle_head, null);
        avatarLayout = (FrameLayout) headerView.findViewById(R.id.fl_touxiang);
        avatarImage = (ImageView) headerView.findViewById(R.id.iv_touxiang);
        nickText = (TextView) headerView.findViewById(R.id.tv_nick);
        bannerImage = (ImageView) headerView.findViewById(R.id.iv_circle_banner);

        // The banner height is 35 percent of the screen width, so a 1080 px wide screen gives a
        // 378 px banner.
        bannerImage.getLayoutParams().height = (int) (ViewUtils.getDisplayMetrics(this).widthPixels * 3.5 / 10);
        calcPageSize();
    }

    /**
     * Picks the page size from the screen height in dp. For example, 1920 px at density 3 is 640
     * dp, which gives 10. Below 500 dp it gives 7, below 600 it gives 9, and 700 dp or more gives
     * 11.
     */
    private void calcPageSize() {
        DisplayMetrics d = ViewUtils.getDisplayMetrics(MyApplication.getInstance());
        float height = d.heightPixels / d.density;
        if (height < 500) {
            pageSize = 7;
        } else if (height < 600) {
            pageSize = 9;
        } else if (height < 700) {
            pageSize = 10;
        } else {
            pageSize = 11;
        }
    }

    /**
     * Runs only when the shown user is the signed-in user. The right title button it reveals is
     * handled by the btnTitleRight case in onClick. It must run after the adapter exists, because
     * it calls the adapter.
     */
    private void showMessageEntry() {
        String selfUserId = UserPrefs.getInstance().getUserInfo().getUserId();
        if (selfUserId.equals(userId)) {
            Button btnRight = toolBar.getBtnTitleRight();
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("消息列表");
            btnRight.setOnClickListener(this);
            adapter.setLoading(true);
        }
    }

    @Override
    protected void initData() {
        // Paired with the unregister call in onDestroy. Events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // The input starts hidden, so the first switch to keyboard or face mode counts as a
        // change.
        inputMode = 1;
        draftMap = new HashMap<>();
        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        screenHeight = ViewUtils.getDisplayMetrics(this).heightPixels;

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        avatar = intent.getStringExtra("avatar");
        nickname = intent.getStringExtra("nickname");

        adapter = new CircleAdapter(this);
        adapter.setImageClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, int position) {
                // The cast assumes the clicked group is a MultiImageView. Each URL has its query
                // stripped before the viewer receives the list.
                ArrayList<String> list = (ArrayList<String>) ((MultiImageView) viewGroup).getImagesList();
                ArrayList<String> newList = new ArrayList<String>();
                for (String str : list) {
                    newList.add(ImageUrlUtils.stripQuery(str));
                }
                Intent intent = new Intent(UserCircleActivity.this, ViewPagerActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("paths", newList);
                startActivity(intent);
            }
        });
        adapter.setSelfMode(true);
        adapter.setCurrentUserId(userId);
        if (!StringUtil.isEmpty(nickname)) {
            adapter.setUserNickname(nickname);
        }
        if (!StringUtil.isEmpty(avatar)) {
            adapter.setUserAvatar(avatar);
        }
        // The header is added before setAdapter, which older Android versions require. It takes
        // list position 0, so adapter index p is list position p + 1, and TYPE_SCROLL and
        // scrollToComment both add 1 for this.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        //显示消息列表入口
        showMessageEntry();
        // Created on the UI thread in initData, so every message below runs on the main looper and
        // may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TYPE_SCROLL: {
                        // This is the space left above the input minus the row height, which puts
                        // the row's bottom at the input's top. Adding scrollOffset shifts the row
                        // down until the tapped comment's bottom meets the input. For example,
                        // with screen 1920, row 500, keyboard 800, status 60, title 144, bar 120
                        // and scrollOffset 100, the offset is 396.
                        int offset = screenHeight - headHeight - keyboardHeight
                                - statusBarHeight - titleBarHeight
                                - bottomLayout.getHeight() + scrollOffset;
                        listView.setSelectionFromTop(msg.arg1 + 1, offset);
                        break;
                    }
                    case TYPE_REPLY: {
                        // The layout listener sends this with arg1 1 when the keyboard closes
                        // outside face mode, which hides the input bar.
                        switchInputMode(msg.arg1);
                        break;
                    }
                    // Sent after the keyboard closes while face mode is selected. The panel is
                    // resized to the last keyboard height so the bottom area keeps its size. If
                    // the size had to change, TYPE_KEYBOARD re-applies it after 300 ms.
                    case TYPE_FACE:
                        if (inputMode != TYPE_FACE) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer
                                    .getLayoutParams();
                            if (lp.height != lastKeyboardHeight) {
                                lp.height = lastKeyboardHeight;
                                faceContainer.setLayoutParams(lp);
                                faceContainer.setVisibility(View.VISIBLE);
                                sendEmptyMessageDelayed(TYPE_KEYBOARD, 300);
                            } else {
                                faceContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case TYPE_KEYBOARD:
                        // inputMode is checked again because the user may have left face mode
                        // during the delay.
                        if (inputMode != TYPE_FACE) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) faceContainer
                                    .getLayoutParams();
                            lp.height = lastKeyboardHeight;
                            faceContainer.setLayoutParams(lp);
                            faceContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Undoes the fixed pixel height that onInputTypeChanged put on the list, so
                    // the list once more fills the space the bottom bar leaves.
                    case TYPE_RESIZE: {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        lp.weight = 1;
                        lp.height = 0;
                        listView.setLayoutParams(lp);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Without a network connection no request is made, and the header uses only the intent
        // extras.
        if (DeviceUtils.isNetworkConnected()) {
            loadCircleData();
        } else {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
        showTitleAndBanner();
    }

    /**
     * Requests the first page, with a null cursor. Setting refreshing makes onSuccess replace the
     * list instead of appending to it. DANCE_CIRCLE_CHANGE uses the same method to reload.
     */
    private void loadCircleData() {
        refreshing = true;
        loadingMore = false;
        noMoreData = false;
        // The activity itself is the callback, so the response arrives in onSuccess or onFailure
        // below.
        ApiManager.getInstance().getGroupApi().getUserCircleList(this, userId, pageSize, null);
    }

    @Override
    protected void initListener() {
        avatarLayout.setOnClickListener(this);
        // Without a user id the screen closes, and no other listener is installed. Only the avatar
        // click has been set at that point.
        if (TextUtils.isEmpty(userId)) {
            finish();
        } else {
            listenKeyboardChange();
            submitButton.setOnClickListener(this);
            faceEditText.setOnInputTypeChangerListener(new FaceEditText.OnInputTypeChangeListener() {
                @Override
                public void onInputTypeChanged(int inputType) {
                    boolean result;
                    if (1 == inputType) {
                        result = switchInputMode(TYPE_REPLY);
                    } else {
                        result = switchInputMode(TYPE_FACE);
                    }
                    if (result) {
                        // Freezing the list at its current pixel height keeps it from jumping
                        // while the keyboard and face panel swap. TYPE_RESIZE releases the freeze
                        // 300 ms later.
                        int height = listView.getHeight();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                                listView.getLayoutParams();
                        lp.weight = 0;
                        lp.height = height;
                        listView.setLayoutParams(lp);
                        handler.sendEmptyMessageDelayed(TYPE_RESIZE, 300);
                    }
                }
            });
            adapter.setItemActionListener(new CircleAdapter.OnItemActionListener() {
                @Override
                public void onItemAction(View view, int position) {
                    int id = view.getId();
                    switch (id) {
                        case R.id.tv_comment:
                            // Falls back to the toolbar height while no positive status bar height
                            // is known yet.
                            if (statusBarHeight <= 0) {
                                statusBarHeight = toolBar.getHeight();
                            }
                            replyItemPosition = position;
                            replyType = 0;
                            replyUserId = null;
                            replyNickname = null;
                            replyMUserId = null;
                            contentEditText
                                    .setHint("评论");
                            // The dynamic_id tag is both the draft key and the id onClick later
                            // resolves through replyItemPosition.
                            contentEditText.setTag(adapter.getDataList()
                                    .get(position).dynamic_id);
                            // The scroll target is carried in arg1. The message is sent only when
                            // the layout listener detects the keyboard opening.
                            pendingMessage = Message.obtain(
                                    handler, TYPE_SCROLL, replyItemPosition, 0);
                            switchInputMode(TYPE_REPLY);
                            // Type 0 measures the row and sets scrollOffset to 0, so the row's
                            // bottom lines up with the input.
                            scrollToComment(position, 0);
                            break;
                        default:
                            break;
                    }
                }
            });
            adapter.setCommentActionListener(new CircleAdapter.OnCommentActionListener() {
                @Override
                public void onCommentAction(int position, int offset, int locationOffset) {
                    if (statusBarHeight <= 0) {
                        statusBarHeight = toolBar.getHeight();
                    }
                    replyItemPosition = position;
                    // offset indexes the item's comm_list, and subtracting locationOffset gives
                    // the child index that scrollToComment looks up in the nested comment list.
                    replyCommentPosition = offset - locationOffset;
                    replyType = 1;

                    CommentItem comment = adapter.getDataList()
                            .get(position).comm_list.get(offset);
                    replyUserId = comment.user_id;
                    replyNickname = comment.nickname;
                    replyMUserId = comment.m_user_id;
                    pendingMessage = Message.obtain(
                            handler, TYPE_SCROLL, replyItemPosition, 0);
                    contentEditText.setHint("回复 "
                            + replyNickname + ":");
                    // Each comment has its own tag, so a reply draft is kept apart from the
                    // dynamic's comment draft.
                    contentEditText.setTag(adapter.getDataList()
                            .get(position).comm_list
                            .get(offset).comm_id);
                    switchInputMode(TYPE_REPLY);
                    scrollToComment(position, 1);
                }
            });
            faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
                @Override
                public void onFaceSelected(FaceInfo faceInfo) {
                    contentEditText.insertText(faceInfo.faceText);
                }

                @Override
                public void onDelete() {
                    contentEditText.deleteBackward();
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The flag is never reset, so after the first scroll gesture only the
                    // bottom-edge test gates loading.
                    userScrolled = true;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean isAtBottom = false;
                    // totalItemCount includes the header. With pageSize 10, a full first page of
                    // 10 items plus the header gives 11, which allows loading. A shorter first
                    // page never does.
                    if (totalItemCount > pageSize && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        isAtBottom = true;
                    }
                    if (wasAtBottom && isAtBottom) {
                        return;
                    }
                    if (userScrolled && isAtBottom && !refreshing && !loadingMore && DeviceUtils.isNetworkConnected() && !noMoreData) {
                        loadingMore = true;
                        // The cursor is the last server item from dynamicList, not from the
                        // adapter list, which may start with an extra entry.
                        String lastDynamicId = dynamicList.get(dynamicList.size() - 1).dynamic_id;
                        ApiManager.getInstance().getGroupApi().getUserCircleList(UserCircleActivity.this, userId, pageSize, lastDynamicId);
                    }
                    wasAtBottom = isAtBottom;
                }
            });
        }
    }

    /**
     * Returns true only when the mode actually changes and the activity is not finishing, so a
     * repeated request for the current mode does nothing. Mode 1 saves the draft and clears the
     * field, mode 2 restores the draft for the current tag, and mode 3 shows the face panel in
     * place of the keyboard.
     */
    private synchronized boolean switchInputMode(int type) {
        boolean changed = false;
        if (inputMode != type && !this.isFinishing()) {
            // The toolbar reports 0 before layout, so the height is retried on each switch until
            // it is positive.
            if (titleBarHeight <= 0) {
                titleBarHeight = toolBar.getHeight();
            }
            inputMode = type;
            switch (type) {
                case 1:
                    SoftInputUtils
                            .hideSoftInputFromView(contentEditText);
                    bottomLayout.setVisibility(View.GONE);
                    // The draft is saved under the tag before the field and tag are cleared.
                    // Clearing them first would lose the text.
                    String draftKey = (String) contentEditText.getTag();
                    if (!TextUtils.isEmpty(draftKey)) {
                        draftMap.put(draftKey, contentEditText
                                .getText().toString());
                    }
                    contentEditText.setText("");
                    contentEditText.setTag(null);
                    break;
                case TYPE_REPLY:
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (faceContainer != null) {
                        faceContainer.setVisibility(View.GONE);
                    }
                    SoftInputUtils
                            .showSoftInputFromView(contentEditText);
                    // A null tag is allowed here, because HashMap accepts a null key in get. The
                    // emptiness check then skips the restore.
                    String tag = (String) contentEditText.getTag();
                    String content = draftMap.get(tag);
                    if (!TextUtils.isEmpty(tag)
                            && !TextUtils.isEmpty(content)) {
                        contentEditText.setText(content);
                        contentEditText.setSelection(content.length());
                    }
                    faceEditText
                            .setInputType(1);
                    break;
                case TYPE_FACE:
                    bottomLayout.setVisibility(View.VISIBLE);
                    SoftInputUtils
                            .hideSoftInputFromView(contentEditText);
                    faceEditText
                            .setInputType(2);
                    faceContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Finds the tapped row among the visible children, adding 1 for the header and subtracting the
     * first visible position. For a comment it walks from the comment view up through its parents,
     * adding each parent's height minus the child's bottom. For example, a comment ending at 80 in
     * a list 200 high adds 120, and that list ending at 450 in a row 500 high adds 50, giving 170.
     */
    private void scrollToComment(int position, int type) {
        int offset = listView.getFirstVisiblePosition();
        View current = listView.getChildAt(position + 1 - offset);
        headHeight = current.getHeight();
        if (type == 1) {
            MyNotScrollListView layout = (MyNotScrollListView)
                    current.findViewById(R.id.commentList);
            if (layout != null) {
                int firstPosition = layout.getFirstVisiblePosition();
                View temp = layout.getChildAt(replyCommentPosition
                        - firstPosition);
                if (temp != null) {
                    scrollOffset = 0;
                    int top;
                    do {
                        top = temp.getBottom();
                        temp = (View) temp.getParent();
                        if (temp != null) {
                            scrollOffset += temp.getHeight() - top;
                        }
                    } while (temp != null && temp != current);
                }
            }
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * The keyboard height is the screen height minus the bottom of the visible frame. For example,
     * with a 1920 px screen and a visible bottom of 1100, the keyboard is 820. Any value no larger
     * than the frame's top is treated as 0, so small gaps do not count as a keyboard.
     */
    private void listenKeyboardChange() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        rootLayout.getWindowVisibleDisplayFrame(rect);
                        statusBarHeight = rect.top;
                        int keyboard = screenHeight - rect.bottom;
                        if (keyboard <= rect.top) {
                            keyboard = 0;
                        }
                        // Acts only when the height changes, since global layout fires for many
                        // unrelated layout passes.
                        if (keyboard != keyboardHeight) {
                            keyboardHeight = keyboard;
                            if (keyboard > 0) {
                                lastKeyboardHeight = keyboard;
                            }
                            // When the keyboard closes, face mode shows the panel in its place and
                            // any other mode closes the input. The 100 ms delay lets the layout
                            // settle first.
                            if (keyboard == 0) {
                                if (TYPE_FACE == inputMode) {
                                    handler.sendEmptyMessageDelayed(
                                            TYPE_FACE, 100);
                                } else {
                                    Message msg = Message.obtain(handler, TYPE_REPLY, 1, 0);
                                    handler.sendMessageDelayed(msg, 100);
                                }
                            } else if (pendingMessage != null) {
                                handler.sendMessageDelayed(pendingMessage, 50);
                                pendingMessage = null;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_reply_submit:
                String result = contentEditText.getText()
                        .toString();
                // Face text is turned into tags before the text is checked and sent, so the server
                // gets the tagged form.
                String content = FaceUtils.replaceFaceTextWithTags(result);
                // Checks the text after face text becomes {NN} tags, so input that is only
                // whitespace is refused.
                if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                    ToastUtils.showShortToast(this, "评论内容不能为空");
                    break;
                }
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                    break;
                }
                // replyItemPosition indexes the adapter list, the same list the listeners used to
                // set it.
                String dynamicId = adapter.getDataList()
                        .get(replyItemPosition).dynamic_id;

                // The callback keeps its own copy of the reply fields, because the activity's
                // fields change on the next tap before the response arrives.
                CommentSubmitCallback callback = new CommentSubmitCallback(dynamicId, replyType, replyUserId, replyMUserId, replyNickname, content);
                // A reply to a comment is sent as type "3" and a comment on the dynamic as "2".
                String type = replyType == 1 ? 3 + "" : 2 + "";
                ApiManager.getInstance().getGroupApi().addComment(callback, content, type, dynamicId, replyUserId);
                // The field is cleared before switching to mode 1, so the draft saved for this
                // target is empty and the sent text does not come back next time.
                contentEditText.setText("");
                switchInputMode(1);
                break;
            case R.id.fl_touxiang:
                ActivityNavigator.startCoachDetail(this, new CoachDetailParams(userId, null, null));
                break;
            case R.id.btnTitleRight:
                startActivity(new Intent(this, CircleMessageActivity.class).putExtra("type", 1));
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailure(int statusCode, String errorMsg) {
        super.onFailure(statusCode, errorMsg);
        // Marks the adapter to show its placeholder after a failed request, the same as after a
        // successful one.
        adapter.setShowPlaceholder(true);
    }

    @Override
    public void onSuccess(int statusCode, String errorMsg, Object resultBody) {
        super.onSuccess(statusCode, errorMsg, resultBody);
        adapter.setShowPlaceholder(true);
        if (resultBody != null) {
            switch (statusCode) {
                case 1004: {
                    DanceCircleEntity entity = (DanceCircleEntity) resultBody;
                    if (entity.isSuccess()) {
                        // If res_data is missing, a refresh empties the list and a load-more marks
                        // the end of data.
                        if (entity.res_data != null) {
                            List<DanceCircleItem> list = entity.res_data.list;
                            nickname = entity.res_data.nickname;
                            avatar = entity.res_data.avatar;
                            if (!StringUtil.isEmpty(nickname)) {
                                adapter.setUserNickname(nickname);
                            }
                            nickText.setText(nickname);
                            toolBar.setTextTitleCenter(nickname);
                            if (!StringUtil.isEmpty(avatar)) {
                                adapter.setUserAvatar(avatar);
                            }
                            showTitleAndBanner();
                            if (!TextUtils.isEmpty(avatar)) {
                                // If the avatar is not stored locally, a type 2 download is
                                // queued. The circular avatar image is loaded from the URL either
                                // way.
                                if (!DanceFileUtil.getAvatarImage(ImageUrlUtils.stripQuery(avatar)).exists()) {
                                    DownLoadInfo downLoadInfo = new DownLoadInfo(ImageUrlUtils.stripQuery(avatar), 2);
                                    DownloadManager.addDownloadTask(downLoadInfo);
                                }
                                ImageLoader.loadCircle(this, ImageUrlUtils.stripQuery(avatar), avatarImage);
                            }
                            if (list != null && list.size() > 0) {
                                // A page shorter than pageSize means the server has nothing more.
                                // For example, 7 items with pageSize 10 set noMoreData.
                                if (list.size() < pageSize) {
                                    noMoreData = true;
                                }
                                // Tags in each post and comment are turned into face text for
                                // display, and missing nicknames get a default name. A missing
                                // to_nickname is filled only when the comment targets a user.
                                for (DanceCircleItem item : list) {
                                    item.faceContent = FaceUtils
                                            .replaceTagsWithFaceText(item.content);
                                    if (item.comm_list != null && item.comm_list.size() > 0) {
                                        for (CommentItem cItem : item.comm_list) {
                                            cItem.faceContent = FaceUtils.replaceTagsWithFaceText(cItem.content);
                                            if (TextUtils.isEmpty(cItem.nickname)) {
                                                cItem.nickname = "匿名";
                                            }
                                            if (!TextUtils.isEmpty(cItem.to_user_id)) {
                                                if (TextUtils.isEmpty(cItem.to_nickname)) {
                                                    cItem.to_nickname = "匿名";
                                                }
                                            }
                                        }
                                    }
                                    if (item.like_list != null && item.like_list.size() > 0) {
                                        for (LikeItem lItem : item.like_list) {
                                            if (TextUtils.isEmpty(lItem.nickname)) {
                                                lItem.nickname = "匿名";
                                            }
                                        }
                                    }
                                }

                                // A refresh replaces the list and a load-more appends to it. If
                                // neither flag is set, dynamicList is left alone.
                                if (refreshing) {
                                    dynamicList = list;
                                } else if (loadingMore) {
                                    dynamicList.addAll(list);
                                }
                                if (!hasLoaded) {
                                    hasLoaded = true;
                                }
                            } else {
                                // An empty refresh stores that empty or null list, while an empty
                                // load-more only ends paging.
                                if (refreshing) {
                                    dynamicList = list;
                                } else if (loadingMore) {
                                    noMoreData = true;
                                }
                            }
                        } else {
                            if (refreshing) {
                                dynamicList = null;
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                        }
                    }
                    // For the viewer's own circle, a new list gets a MSG_CIRCLE_ONE entry with the
                    // user's id and avatar in front of the server items. Adapter indices are
                    // therefore one higher than dynamicList indices.
                    if (userId.equals(UserPrefs.getInstance().getUserInfo().getUserId())) {
                        List<DanceCircleItem> dlist = new ArrayList<>();
                        DanceCircleItem item = new DanceCircleItem();
                        item.type = "MSG_CIRCLE_ONE";
                        item.user_id = UserPrefs.getInstance().getUserInfo().getUserId();
                        item.avatar = UserPrefs.getInstance().getUserInfo().getAvatarAddress();
                        dlist.add(item);
                        if (dynamicList != null) {
                            for (DanceCircleItem dl : dynamicList) {
                                dlist.add(dl);
                            }
                        }
                        adapter.setDataList(dlist);
                    } else {
                        adapter.setDataList(dynamicList);
                    }
                    adapter.notifyDataSetChanged();
                    // When the result came from cache, the flags stay set. The next response is
                    // then handled as the same refresh or load-more.
                    if (!entity.useLastCache) {
                        refreshing = false;
                        loadingMore = false;
                    }
                    if (noMoreData) {
                    }
                    break;
                }
            }
        }
    }

    /**
     * Carries one submission's reply target and text, so the response is matched to the right
     * dynamic even after the user starts another reply.
     */
    class CommentSubmitCallback implements ResultCallback {
        String content;
        String dynamicId;
        int replyType;
        String replyUserId;
        String replyMUserId;
        String replyNickname;

        public CommentSubmitCallback(String dynamicId, int replyType, String replyUserId, String replyMUserId, String replyNickname, String content) {
            this.dynamicId = dynamicId;
            this.replyType = replyType;
            this.replyUserId = replyUserId;
            this.replyMUserId = replyMUserId;
            this.replyNickname = replyNickname;
            this.content = content;
        }


        @Override
        public void onSuccess(int statusCode, String errorMsg, Object object) {
            // Records an analytics event for every successful comment, before the response body is
            // checked.
            MobclickAgent.onEvent(UserCircleActivity.this, TrackingConstants.Codes.wyqpls);
            if (object != null) {
                MapEntity entity = (MapEntity) object;
                // The server returns the new comment's id under record_id, and that id goes into
                // the local CommentItem.
                String commentId = entity.res_data.get("record_id");
                // The item is looked up by dynamic_id instead of by position, because the list may
                // have changed since submission. If the item was deleted, nothing is added.
                DanceCircleItem forItem = findItemById(dynamicId);
                if (forItem != null) {
                    if (forItem.comm_list == null) {
                        forItem.comm_list = new ArrayList<>();
                    }
                    UserPrefs.UserInfoStore user = UserPrefs.getInstance().getUserInfo();
                    String uid = user.getUserId();
                    String muid = user.getMUserId();
                    String thisName = user.getNickName();
                    String nickname = TextUtils.isEmpty(thisName) ? "自己" : thisName;
                    // The comment is built locally with the tagged content, its face-text form and
                    // the current time, so it shows without reloading.
                    CommentItem cItem = new CommentItem(
                            commentId, uid, muid, nickname, replyUserId,
                            replyNickname, content, FaceUtils.replaceTagsWithFaceText(content), null, DateUtil.getDate(System.currentTimeMillis()));
                    forItem.comm_list.add(cItem);
                    adapter.notifyDataSetChanged();
                    // A top-level comment on the user's own dynamic sends no notice. Every other
                    // case notifies someone.
                    if (uid.equals(forItem.user_id) && replyUserId == null) {
                        return;
                    }
                    String picUrl = null;
                    if (forItem.pic_list != null && forItem.pic_list.size() > 0) {
                        picUrl = forItem.pic_list.get(0);
                    }
                    // A top-level comment notifies the dynamic's owner, and a reply notifies the
                    // commenter being replied to.
                    String target_m_user_id = replyType == 0 ? forItem.m_user_id : replyMUserId;
                    // If the dynamic has no pictures, the notice's image falls back to the cover
                    // picture in dyna_para.
                    if (picUrl == null) {
                        if (forItem.dyna_para != null) {
                            if (forItem.dyna_para.para != null) {
                                picUrl = forItem.dyna_para.para.cover_pic;
                            }
                        }
                    }
                    XmppMessageHelper.sendCircleNotice(target_m_user_id, forItem.dynamic_id, content,
                            -1, forItem.video_img, picUrl, forItem.content, replyUserId, replyNickname);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            ToastUtils.showShortToast(UserCircleActivity.this, "评论失败");
        }

    }

    /**
     * Searches the adapter's list linearly and returns the first item with the matching
     * dynamic_id, or null. Entries without a dynamic_id never match, because equals(null) is
     * false.
     */
    private DanceCircleItem findItemById(String id) {
        List<DanceCircleItem> list = adapter.getDataList();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).dynamic_id)) {
                return list.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // While the face panel is open, back closes the input instead of leaving the screen.
        if (inputMode == TYPE_FACE) {
            switchInputMode(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down inside the list while the input is open only closes the input. The
            // event is consumed, so no row also receives the tap.
            if (inputMode != 1 && ViewUtils.isPointInsideView(listView, ev)) {
                switchInputMode(1);
                return result;
            }
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    /**
     * Called from initData with the intent extras and again after the server data arrives. The
     * avatar doubles as the banner image, and the default banner is used when there is no avatar.
     */
    public void showTitleAndBanner() {
        toolBar.setTextTitleCenter(nickname);

        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadWhitePlaceholder(this, avatar, bannerImage);
        } else {
            bannerImage.setImageResource(R.mipmap.circle_banner);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * With this version of EventBus, the onEventMainThread name means events are delivered on the
     * main thread.
     */
    public void onEventMainThread(EventEntity eventEntity) {
        if ("EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE".equals(eventEntity.key)) {
            Logger.d("xxx", "EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE");
            DanceCircleItem listBean = (DanceCircleItem) eventEntity.value; // 评论点赞信息
            if (dynamicList == null) {
                return;
            }
            int size = dynamicList.size();
            for (int i = 0; i < size; i++) {
                // The new object replaces the old one in dynamicList. For the viewer's own circle
                // the adapter holds a separate copy, so the old object is also found there by
                // indexOf and replaced.
                if (dynamicList.get(i).dynamic_id.equals(listBean.dynamic_id)) {
                    DanceCircleItem old = dynamicList.get(i);
                    dynamicList.remove(i);
                    dynamicList.add(i, listBean);
                    List<DanceCircleItem> data = adapter.getDataList();
                    int index = data == null ? -1 : data.indexOf(old);
                    if (index >= 0) {
                        data.set(index, listBean);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if ("AVATAR_DOWNLOADED".equals(eventEntity.key)
                || "AVATAR_FGLASS".equals(eventEntity.key)) {
        } else if ("DANCE_CIRCLE_CHANGE".equals(eventEntity.key)) {
            // Any change to the circle triggers a reload from the first page.
            loadCircleData();
        } else if ("DYNAMIC_CIRCLE_DELETE".equals(eventEntity.key)) {
            // Removes the deleted dynamic from the adapter's list only when the event value is a
            // String id.
            if (eventEntity.value != null && eventEntity.value instanceof String) {
                DanceCircleItem item = findItemById((String) eventEntity.value);
                if (item != null) {
                    adapter.getDataList().remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
            // An empty list clears hasLoaded, matching its state before any page had loaded.
            if (adapter.getDataList() == null || adapter.getDataList().size() == 0) {
                if (hasLoaded) {
                    hasLoaded = false;
                }
            }
        }
    }

}
