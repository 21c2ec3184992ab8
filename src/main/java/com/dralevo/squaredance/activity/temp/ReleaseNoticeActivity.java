/*
 * Publishes a group notice of up to 40 characters. The send button posts the text to the group
 * API, and only after a response for code 2002 reports success does the screen record the notice
 * in the local conversation list, broadcast it over XMPP to the group and close. The text typed at
 * tap time is kept in noticeContent, so the later broadcast uses exactly what was posted. A live
 * counter under the input shows how many characters remain. The group ids come from the intent in
 * initData, so send relies on that having run first.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loovee.common.xmpp.packet.Message;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布公告界面
 */
public class ReleaseNoticeActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private EditText contentEditText;
    private TextView countDownText;
    private Button sendButton;
    private String groupId;
    private String noticeContent;
    /**
     * The counter strings below write 40 literally, so they must be kept in step with this value.
     */
    int maxLength = 40;
    int remainingCount = maxLength;
    private String imGroupId;
    /**
     * Read once when the activity object is created. Its id posts the notice and its name and
     * avatar go into the broadcast.
     */
    UserPrefs.UserInfoStore currentUser = UserPrefs.getInstance().getUserInfo();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_announcement);
        contentEditText = (EditText) findViewById(R.id.et_send_content);
        countDownText = (TextView) findViewById(R.id.tv_count_down_writing);
        sendButton = (Button) findViewById(R.id.btn_sendNotice);
        initTitleBar();
        initCountWatcher();
    }

    @Override
    protected void initData() {
        try {
            Intent intent = getIntent();
            groupId = intent.getStringExtra("group_id");
            // The chat-server group id is stored after DeviceUtils.stripMarkSuffix is applied to
            // it. Both the local list row and the XMPP message use this form.
            imGroupId = DeviceUtils.stripMarkSuffix(intent.getStringExtra("im_group_id"));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void initListener() {
        sendButton.setOnClickListener(this);
    }


    private void initCountWatcher() {
        countDownText.setText(Html.fromHtml("您还可以输入:<font color=\"red\">40/40</font>"));
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                // Recomputes the remaining count from the full text. For example, 12 characters
                // typed gives 40 - 12 = 28.
                remainingCount = maxLength - contentEditText.getText().length();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before the edit, so it shows the count from the previous change.
                // afterTextChanged then shows the new one.
                countDownText.setText(Html.fromHtml("您还可以输入:<font color=\"red\">" + remainingCount + "/40</font>"));

            }

            @Override
            public void afterTextChanged(Editable s) {
                countDownText.setText(Html.fromHtml("您还可以输入:<font color=\"red\">" + remainingCount + "/40</font>"));

            }
        });
    }

    private void initTitleBar() {
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.release_announcement), null);
        initBackButton();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendNotice:
                noticeContent = contentEditText.getText().toString();

                // Empty text sends nothing and gives no feedback.
                if (!StringUtil.isEmpty(noticeContent)) {
                    showProgressDialog("请稍后...");
                    ApiManager.getInstance().getGroupProvider().sendNotice(this, groupId, null, noticeContent, currentUser.getUserId());
                }
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendNoticeMessage(String noticeTxt) {
        try {
            Logger.i("sendReleaseNoticeMsg");
            //更新最新一条消息列表
            MainMessageList mainMessageList = new MainMessageList();
            mainMessageList.adapterType = "ADAPTER_TYPE_GRUOP";
            mainMessageList.from_type = imGroupId;
            mainMessageList.notice = noticeContent;
            mainMessageList.update_time = System.currentTimeMillis();
            // The trailing column names limit the save or update to those four fields of the
            // conversation row.
            MessageListDao.saveOrUpdate(mainMessageList, null, "from_type", "adapterType", "update_time", "notice");

            //消息体封装
            BaseMessage msg = new BaseMessage();
            msg.newstype = "noticeMSG";
            msg.body = noticeContent;
            // The sender's id, nickname and avatar go into the message, taken from the user info
            // read when the activity was created.
            msg.user = new UserParams(currentUser.getUserId(), currentUser.getNickName(), currentUser.getAvatarAddress());
            //发送消息
            Message xmlMsg = new Message();
            xmlMsg.setType(Message.Type.chat);
            String newsId = XmppMessageHelper.createNewsId();
            xmlMsg.setNewsId(newsId);
            // The group is identified by setGroupId, while the message is addressed to the fixed
            // "group.mk" target.
            xmlMsg.setTo("group.mk");
            xmlMsg.setGroupId(imGroupId);
            xmlMsg.setCustom(msg.toString());
            XMPPUtils.sendMessage(xmlMsg);
        } catch (Exception e) {
            Logger.d("xxx", "发送失败:" + e.toString());
            ErrorReporter.report(e);
            ToastUtils.showLongToast(this, "公告消息发送失败");
        }
    }


    @Override
    public void onSuccess(int requesCode, String result, Object t) {
        super.onSuccess(requesCode, result, t);
        Logger.i("发布成功_reslt===>" + result);
        dismissProgressDialog();
        switch (requesCode) {
            // Only request code 2002 is handled. Other codes just close the dialog.
            case 2002:
                MapEntity entity = (MapEntity) t;
                if (entity.isSuccess()) {
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.wdggsl);
                    String noticeId = entity.res_data.get("notice_id");
                    ToastUtils.showLongToast(this, "公告发布成功");
                    // The broadcast happens only after the server has accepted the notice, so
                    // group members never see a notice that failed to publish.
                    sendNoticeMessage(noticeContent);
                    finish();
                } else {
                    dismissProgressDialog();
                    ToastUtils.showLongToast(this, entity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requesCode, String error) {
        // A network failure keeps the screen open with the text intact, so the user can tap send
        // again.
        super.onFailure(requesCode, error);
        dismissProgressDialog();
        ToastUtils.showLongToast(this, R.string.network_error);
    }
}
