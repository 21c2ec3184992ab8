/*
 * Edits the user's nickname. The field starts with the stored nickname, and characters that
 * StringUtil.filterInput drops are removed as the user types. Pressing the toolbar's save button
 * validates the trimmed text and sends it to the server. On success the same value is saved into
 * the stored user info and the screen closes. The field nickname carries the value from onClick to
 * onSuccess, so the value saved is the one that was sent, not whatever is in the edit box later.
 */
package com.dralevo.squaredance.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;
import com.dralevo.view.ToolBarView;

public class NicknameEditActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithDel nicknameEdit;
    ToolBarView toolBar;
    Button rightButton;
    String nickname;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_nickname);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        nicknameEdit = (EditTextWithDel) findView(R.id.et_nickname);
        rightButton = toolBar.getBtnTitleRight();
    }

    @Override
    protected void initData() {

        UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();

        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            nicknameEdit.setText(userInfo.getNickName());
            // Places the caret at the end of the name but no further than 10. A 14-character name
            // puts the caret at 10, and a 6-character name puts it at 6.
            if (userInfo.getNickName().length() <= 10)
                nicknameEdit.setSelection(userInfo.getNickName().length());
            else
                nicknameEdit.setSelection(10);

        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.save));
    }

    @Override
    protected void initListener() {
        rightButton.setOnClickListener(this);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole text from the view instead of using the changed range. setText
                // below fires this watcher again, and that second call makes no change once
                // filterInput returns its input unchanged.
                String nickname = nicknameEdit.getText().toString();
                String filteredNickname = StringUtil.filterInput(nickname);
                if (!nickname.equals(filteredNickname)) {
                    nicknameEdit.setText(filteredNickname);
                    // The end of the filtered text. Typing one rejected character after "abc"
                    // puts the caret at 3, the end of "abc"; a paste may drop several characters.
                    nicknameEdit.setSelection(filteredNickname.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Trimmed first, so an input of only spaces counts as empty. The checks run in this order:
        // empty, same as the stored nickname, emoji, then network, and the first one that fails
        // shows its toast and stops.
        nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showShortToast(this, "昵称不能为空");
            return;
        } else if (nickname.equals(UserPrefs.getInstance().getUserInfo().getNickName())) {
            ToastUtils.showShortToast(this, "两次昵称不能相同");
            return;
        } else if (DeviceUtils.containsEmoji(nickname)) {
            ToastUtils.showShortToast(this, "包含非法字符");
            return;
        }


        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        } else {
            // The dialog is dismissed in both onSuccess and onFailure.
            showProgressDialog(getString(R.string.submiting));
            ApiManager.getInstance().getPrimaryProvider().updateNickname(this, nickname);
        }

    }

    @Override
    public void onSuccess(int what, String url, Object result) {
        super.onSuccess(what, url, result);
        dismissProgressDialog();
        // A null result and a transport failure show the same generic toast. A response the server
        // rejects shows the server's own msg instead.
        if (result != null) {
            MapEntity entity = (MapEntity) result;
            if (entity.isSuccess()) {
                ToastUtils.showShortToast(this, "修改成功");
                // Stores the value captured in onClick, which matches what updateNickname sent.
                UserPrefs.getInstance().getUserInfo().setNickName(nickname);
                finish();
            } else {
                ToastUtils.showShortToast(this, entity.msg);
            }
        } else {
            ToastUtils.showShortToast(this, "修改失败，请稍后再试");
        }

    }

    @Override
    public void onFailure(int what, String error) {
        super.onFailure(what, error);
        ToastUtils.showShortToast(this, "修改失败，请稍后再试");
        dismissProgressDialog();
    }
}
