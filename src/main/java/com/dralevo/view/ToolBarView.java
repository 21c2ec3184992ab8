/*
 * Title bar that inflates a layout of left, centre and right title buttons, icon slots, a tip
 * label and a two-button tab group, then controls their visibility and clicks. The view registers
 * itself as click listener for the back icon at setup, and for each button once a listener is
 * supplied. onClick then routes by view id to the stored OnHeaderItemClickListener for that slot.
 * Title setters all go through updateButton, which shows or hides a button depending on whether
 * its text is empty, and setHeaderStyle switches between the centre title and the tab group.
 */
package com.dralevo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

public class ToolBarView extends RelativeLayout implements View.OnClickListener {

    private Button btnTitleLeft;
    private Button btnTitleCenter;
    private Button btnTitleRight;
    private ImageView ivBack;
    private ImageView ivRight;
    private ImageView ivRight2;
    private ImageView ivClose;
    private TextView tvRightTip;

    /**
     * Set only through the setOnClick methods; a null listener never replaces an earlier one.
     */
    private OnHeaderItemClickListener leftClickListener;
    private OnHeaderItemClickListener centerClickListener;
    private OnHeaderItemClickListener rightClickListener;

    public Button getBtnTitleLeft() {
        return btnTitleLeft;
    }

    public Button getBtnTitleRight() {
        return btnTitleRight;
    }

    public ImageView getIvTitleRight() {
        return ivRight;
    }

    /**
     * Returns the view found by R.id.iv_close, not the back icon.
     */
    public ImageView getImgLeft() {
        return ivClose;
    }

    public ImageView getIvTitleRight2() {
        return ivRight2;
    }

    public TextView getTvTitleRightTip() {
        return tvRightTip;
    }

    public ImageView getIvTitleBack() {
        return ivBack;
    }

    public Button getBtnTitleCenter() {
        return btnTitleCenter;
    }

    private View headerLayout;

    /**
     * The tab buttons are RadioButtons, which is why they can be returned as Button.
     */
    public Button getBtnTitleTabCenterLeft() {
        return rbTabLeft;
    }

    public Button getBtnTitleTabCenterRight() {
        return rbTabRight;
    }

    private RadioButton rbTabLeft;
    private RadioButton rbTabRight;
    private View tabGroup;
    private OnHeaderItemClickListener tabLeftClickListener;
    private OnHeaderItemClickListener tabRightClickListener;

    public ToolBarView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ToolBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * Inflation and initViews must run before the attribute loop, because it writes into ivBack
     * and btnTitleCenter.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        initViews();

        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
            if (typedArray != null) {

                int count = typedArray.getIndexCount();
                // The title is only remembered during the loop and applied after the TypedArray is
                // recycled. An empty or absent title keeps the layout's own text.
                String title = null;
                boolean hasBack = false;
                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    // Case numbers are indices within the ToolBar styleable as returned by
                    // getIndex, and only attributes that are set appear.
                    switch (attr) {
                        case 0: // title text
                            title = typedArray.getString(attr);
                            break;
                        case 1: // back button visibility
                            // The back icon's visibility is changed only when this attribute is
                            // present; otherwise the layout default stands.
                            hasBack = typedArray.getBoolean(attr, false);
                            if (hasBack) {
                                ivBack.setVisibility(View.VISIBLE);
                            } else {
                                ivBack.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }
                typedArray.recycle();
                if (!TextUtils.isEmpty(title))
                    btnTitleCenter.setText(title);
            }
        }
    }

    private void initViews() {
        headerLayout = findViewById(R.id.llStandardHeader);
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleCenter = (Button) findViewById(R.id.btnTitleCenter);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        ivBack = (ImageView) findViewById(R.id.ivTitleBack);
        ivRight = (ImageView) findViewById(R.id.ivTitleRight);
        ivRight2 = (ImageView) findViewById(R.id.ivTitleRight2);
        tvRightTip = (TextView) findViewById(R.id.tvTitleRightTip);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        // Only the back icon is wired at setup, so tapping it always reaches onClick and falls
        // back to onBackPressed even before any listener is set.
        ivBack.setOnClickListener(this);

        tabGroup = findViewById(R.id.rgTitleTabCenter);
        rbTabLeft = (RadioButton) findViewById(R.id.rbTitleTabCenterLeft);
        rbTabRight = (RadioButton) findViewById(R.id.rbTitleTabCenterRight);

    }

    /**
     * Non-empty text shows the button with that text, and null or empty text hides it. For the
     * left slot the back icon follows: it is hidden when the text is empty, and the one literal
     * compared below swaps the text button for the icon.
     */
    private void updateButton(Button btn, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);

            if (btn.equals(btnTitleLeft)) {
                // CharSequence.equals against a String matches only when text is itself an equal
                // String; any other CharSequence type with the same characters takes the else
                // branch.
                if (text.equals("返回")) {
                    ivBack.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                } else {
                    ivBack.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (btn.equals(btnTitleLeft)) {
                ivBack.setVisibility(View.GONE);
            }
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns to the standard layout first, hiding the tab group, then updates all three
     * buttons. A null or empty title hides its button even though showStandardStyle has just made
     * the centre one visible. For example, setDefaultToolbar("Home") hides the left button, the
     * back icon and the right button and shows Home in the centre.
     */
    public void setHeaderTitles(CharSequence titleLeft, CharSequence titleCenter, CharSequence titleRight, OnHeaderItemClickListener leftListener, OnHeaderItemClickListener centerListener, OnHeaderItemClickListener rightListener) {
        showStandardStyle();
        updateButton(btnTitleLeft, titleLeft);
        updateButton(btnTitleCenter, titleCenter);
        updateButton(btnTitleRight, titleRight);

        // The setters ignore null listeners, so the simpler variants below keep whatever listeners
        // were set earlier.
        setOnClickCenter(centerListener);
        setOnClickLeft(leftListener);
        setOnClickRight(rightListener);
    }

    public void setTextTitleRight(String str) {
        updateButton(btnTitleRight, str);
    }

    public void setTextTitleLeft(String str) {
        updateButton(btnTitleLeft, str);
    }

    public void setTextTitleCenter(String str) {
        updateButton(btnTitleCenter, str);
    }

    /**
     * A null argument leaves both the stored listener and the button's click handler unchanged.
     */
    public void setOnClickRight(OnHeaderItemClickListener listener) {
        if (listener != null) {
            this.rightClickListener = listener;
            btnTitleRight.setOnClickListener(this);
        }
    }

    public void setOnClickLeft(OnHeaderItemClickListener listener) {
        if (listener != null) {
            this.leftClickListener = listener;
            btnTitleLeft.setOnClickListener(this);
        }
    }

    public void setOnClickCenter(OnHeaderItemClickListener listener) {
        if (listener != null) {
            this.centerClickListener = listener;
            btnTitleCenter.setOnClickListener(this);
        }
    }

    public void setHeaderTitlesSimple(CharSequence titleLeft, CharSequence titleCenter, CharSequence titleRight) {
        setHeaderTitles(titleLeft, titleCenter, titleRight, null, null, null);
    }

    public void setHeaderTitleLeftCenter(CharSequence titleLeft, CharSequence titleCenter) {
        setHeaderTitles(titleLeft, titleCenter, null, null, null, null);
    }

    public void setDefaultToolbar(CharSequence titleName) {
        setHeaderTitles(null, titleName, null, null, null, null);
    }

    /**
     * Hides the whole toolbar with GONE, so it also frees its layout space.
     */
    public void setEnableHeaderBar(boolean isEnable) {
        if (isEnable) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }


    public static enum HeaderStyle {
        STANDARD_TITLE,
        TAB_TITLE
    }

    /**
     * Always makes the header layout visible, then shows either the centre title button or the tab
     * group, never both.
     */
    public void setHeaderStyle(HeaderStyle style) {
        headerLayout.setVisibility(View.VISIBLE);
        switch (style) {
            case STANDARD_TITLE:
                showStandardStyle();
                break;
            case TAB_TITLE:
                showTabStyle();
                break;
            default:
                break;
        }
    }

    private void showTabStyle() {
        tabGroup.setVisibility(View.VISIBLE);
        btnTitleCenter.setVisibility(View.GONE);
    }


    private void showStandardStyle() {
        btnTitleCenter.setVisibility(View.VISIBLE);
        tabGroup.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleLeft:
            // The back icon and the left button share one handler, and the listener always
            // receives btnTitleLeft, even when the icon was tapped. Without a left listener the
            // click presses back on the hosting Activity, and it does nothing when the context is
            // not an Activity.
            case R.id.ivTitleBack:
                if (leftClickListener != null) {
                    leftClickListener.onHeaderItemClick(btnTitleLeft);
                } else {
                    if (getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        activity.onBackPressed();
                    }
                }
                break;
            case R.id.btnTitleCenter:
                if (centerClickListener != null) {
                    centerClickListener.onHeaderItemClick(btnTitleCenter);
                }
                break;
            case R.id.btnTitleRight:
                if (rightClickListener != null) {
                    rightClickListener.onHeaderItemClick(btnTitleRight);
                }
                break;
            // Tab clicks arrive only after setOnClickTabLeft or setOnClickTabRight has registered
            // this view on that radio button.
            case R.id.rbTitleTabCenterLeft:
                if (tabLeftClickListener != null) {
                    tabLeftClickListener.onHeaderItemClick(rbTabLeft);
                }
                break;
            case R.id.rbTitleTabCenterRight:
                if (tabRightClickListener != null) {
                    tabRightClickListener.onHeaderItemClick(rbTabRight);
                }
                break;
            default:
                break;
        }
    }

    public void setOnClickTabLeft(OnHeaderItemClickListener listener) {
        if (listener != null) {
            this.tabLeftClickListener = listener;
            rbTabLeft.setOnClickListener(this);
        }
    }

    public void setOnClickTabRight(OnHeaderItemClickListener listener) {
        if (listener != null) {
            this.tabRightClickListener = listener;
            rbTabRight.setOnClickListener(this);
        }
    }

    public interface OnHeaderItemClickListener {
        void onHeaderItemClick(View view);
    }
}
