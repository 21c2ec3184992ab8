/*
 * Lists the phone's contacts so the user can invite them to a team, marking which ones are already
 * registered users and their status in that team. Contacts are cached on the application object.
 * If the cache is empty they are read on a background thread, and a main-thread Handler then sends
 * the numbers to the server. The reply (request code 24), or its failure, builds a sorted
 * DanceContact list and binds it to an alphabet-indexed list with a search header. Tapping the
 * header hands the same list to the search screen through a static field.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.InviteContactsAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.bean.PhoneContact;
import com.dralevo.squaredance.entity.PhoneInfoEntity;
import com.dralevo.squaredance.utils.ContactUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.AlphabetListView;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteContactsJoinTeamActivity extends BaseActivity implements View.OnClickListener {
    ProgressBar progressBar;
    TextView emptyDescView;
    TextView retryView;
    ImageView emptyImageView;
    LinearLayout emptyView;
    ToolBarView toolBar;
    AlphabetListView alphabetListView;
    ListView listView;
    InviteContactsAdapter contactsAdapter;
    /**
     * Server matches that have a non-empty user_id; null until a successful reply, and then
     * buildContactList marks no one as a user.
     */
    List<PhoneInfoEntity.PhoneInfoItem> usefulPhoneInfos;
    /**
     * Receives the signal from the loader thread and runs on the looper of the thread that created
     * it in initView's sibling initData.
     */
    Handler handler;

    LinearLayout searchBarHeader;
    /**
     * Last list built, kept so the search screen gets the same contacts and statuses.
     */
    ArrayList<DanceContact> contacts;
    String teamId;
    String smsUrl;
    String groupName;

    /**
     * Maps a sidebar letter to a list position. Positions are one more than the contact index
     * because the search header sits at position 0.
     */
    AlphabetListView.SectionIndexer alphabetIndexer = new AlphabetListView.SectionIndexer() {
        @Override
        public int getPosition(String alpha) {
            List<DanceContact> contacts = contactsAdapter.getContacts();
            if (contacts == null || contacts.size() <= 0) {
                return -1;
            }

            // The star entry jumps to the top, where the header is.
            if ("☆".equals(alpha)) {
                return 0;
            }

            int size = contacts.size();

            for (int i = 0; i < size; i++) {
                DanceContact contact = contacts.get(i);
                // Finds the first contact whose initial matches, skipping contacts that have a
                // userid. For example, if the first non-user "B" contact is at index 4, this
                // returns 5; with no such contact it returns -1.
                if (!contact.firstSpell.toUpperCase().startsWith(alpha)) {
                    continue;
                }
                if (!TextUtils.isEmpty(contact.userid)) {
                    continue;
                }
                return i + 1;
            }
            return -1;
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_alphabet_listview);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
        retryView = (TextView) findView(R.id.tv_retry);
        emptyImageView = (ImageView) findView(R.id.iv_empty);
        alphabetListView = (AlphabetListView) findView(R.id.listview);
        listView = alphabetListView.getmListView();
        searchBarHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.header_search_bar, null);
    }

    @Override
    protected void initData() {
        // These three extras are forwarded to the adapter and to the search screen.
        teamId = getIntent().getStringExtra("team_id");
        smsUrl = getIntent().getStringExtra("MSG_SMS_URL");
        groupName = getIntent().getStringExtra("MSG_SMS_GROUP_NAME");

        if (StringUtil.isEmpty(teamId)) {
            ToastUtils.showShortToast(this, "出错了");
            finish();
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs after the loader thread has stored its result; an empty result shows the
                // empty view and hides the alphabet bar instead of querying.
                if (MyApplication.getInstance().phoneContacts == null || MyApplication.getInstance().phoneContacts.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescView.setText("没有联系人");
                    progressBar.setVisibility(View.GONE);
                    alphabetListView.getAlphabetLayout().setVisibility(View.GONE);
                    return;
                }
                //查询手机号对应的信息
                ArrayList<String> phones = new ArrayList<>();
                for (PhoneContact contact : MyApplication.getInstance().phoneContacts) {
                    phones.add(ContactUtil.removePrefixForPhoneNumber(contact.phoneNumber));
                }
                ApiManager.getInstance().getPrimaryProvider().queryPhoneInfo(InviteContactsJoinTeamActivity.this, phones);
            }
        };
        toolBar.setTextTitleCenter("通讯录");

        // Without a network only a toast is shown, and no list is ever built on this screen.
        if (DeviceUtils.isNetworkConnected()) {
            if (MyApplication.getInstance().phoneContacts == null || MyApplication.getInstance().phoneContacts.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                // Reading contacts happens off the main thread; the list is stored on the shared
                // application object before the message is sent, so the handler sees it.
                new Thread() {
                    @Override
                    public void run() {
                        MyApplication.getInstance().phoneContacts = ContactUtil.getPhoneContacts();
                        handler.sendEmptyMessage(1);
                    }
                }.start();
            } else {
                //查询手机号对应的信息
                ArrayList<String> phones = new ArrayList<>();
                for (PhoneContact contact : MyApplication.getInstance().phoneContacts) {
                    phones.add(ContactUtil.removePrefixForPhoneNumber(contact.phoneNumber));
                }
                ApiManager.getInstance().getPrimaryProvider().queryPhoneInfo(this, phones);
            }
        } else {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
    }


    @Override
    protected void initListener() {
        searchBarHeader.setOnClickListener(this);
    }

    /**
     * Turns each cached phone contact into a DanceContact, attaching server user data and team
     * status where a number matches. The result is sorted with DanceContact's own ordering and
     * stored in contacts.
     */
    private ArrayList<DanceContact> buildContactList() {
        ArrayList<DanceContact> lists = new ArrayList<>();

        String phone = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
        // With no stored phone number for the user, nobody is skipped.
        final boolean ignoreMe = !TextUtils.isEmpty(phone);

        for (PhoneContact contact : MyApplication.getInstance().phoneContacts) {
            // Suffix matching treats a contact whose number ends with the user's own number as the
            // user, whatever prefix it has.
            if (ignoreMe && contact.phoneNumber.endsWith(phone)) {
                continue;
            }

            DanceContact danceContact = new DanceContact();
            danceContact.contactsId = contact.contactsId;
            danceContact.displayName = contact.displayName;
            danceContact.firstSpell = contact.firstSpell;
            danceContact.fullSpell = contact.fullSpell;
            danceContact.phoneNumber = contact.phoneNumber;
            danceContact.photo = contact.photo;

            if (usefulPhoneInfos != null && usefulPhoneInfos.size() > 0) {
                LOOP:
                for (PhoneInfoEntity.PhoneInfoItem phoneInfo : usefulPhoneInfos) {
                    // The first server entry whose number is a suffix of the contact's number
                    // wins; the loop always stops after that match.
                    if (danceContact.phoneNumber.endsWith(phoneInfo.phone_number)) {
                        danceContact.userid = phoneInfo.user_id;
                        danceContact.nickname = phoneInfo.nick_name;
                        danceContact.avatar = phoneInfo.avatar_address;

                        // Team status is only worked out when this screen's team is the one
                        // InviteTeamMemberActivity last recorded; otherwise the contact keeps just
                        // the user data.
                        if (!teamId.equals(InviteTeamMemberActivity.currentTeamId)) {
                            break;
                        }

                        if (InviteTeamMemberActivity.invitedIds != null && InviteTeamMemberActivity.invitedIds.size() > 0) {
                            for (String id : InviteTeamMemberActivity.invitedIds) {
                                if (id.equals(phoneInfo.user_id)) {
                                    // 1 marks an invited user.
                                    danceContact.group_status = 1;
                                    break;
                                }
                            }
                        }

                        if (InviteTeamMemberActivity.memberIds != null && InviteTeamMemberActivity.memberIds.size() > 0) {
                            for (String id : InviteTeamMemberActivity.memberIds) {
                                if (id.equals(phoneInfo.user_id)) {
                                    // 2 marks a member; it is checked after the invite list, so a
                                    // user in both lists ends as 2.
                                    danceContact.group_status = 2;
                                    break LOOP;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            lists.add(danceContact);
        }

        Collections.sort(lists);
        Logger.i("list:" + lists);

        this.contacts = lists;

        return lists;
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 24:
                if (data != null) {
                    PhoneInfoEntity entity = (PhoneInfoEntity) data;
                    if (entity.isSuccess()) {
                        // Reset on each successful reply, and filled only with entries that have a
                        // user id, so unregistered numbers are never attached.
                        usefulPhoneInfos = new ArrayList<>();
                        if (entity.res_data != null && entity.res_data.phones != null && entity.res_data.phones.size() > 0) {
                            for (PhoneInfoEntity.PhoneInfoItem phoneInfo : entity.res_data.phones) {
                                if (!TextUtils.isEmpty(phoneInfo.user_id)) {
                                    usefulPhoneInfos.add(phoneInfo);
                                }
                            }
                        }
                        Logger.i("usefulPhoneInfos:" + usefulPhoneInfos);
                    }
                }

                // The list is built even when the reply had no data or failed its isSuccess check;
                // in that case every contact is shown without user data.
                if (!this.isFinishing()) {
                    ArrayList<DanceContact> list = buildContactList();
                    contactsAdapter = new InviteContactsAdapter(this, teamId, smsUrl, groupName);
                    // The header is added before the adapter is bound; the indexer's i + 1 offset
                    // depends on it being at position 0.
                    listView.addHeaderView(searchBarHeader);
                    contactsAdapter.setContacts(list);
                    alphabetListView.bindAdapter(contactsAdapter, alphabetIndexer);
                } else {
                    Logger.i("已经关闭，无需处理");
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 24:
                // On a failed query the plain contact list is still shown, with usefulPhoneInfos
                // as the last success left it, usually null.
                ArrayList<DanceContact> list = buildContactList();
                contactsAdapter = new InviteContactsAdapter(this, teamId, smsUrl, groupName);
                listView.addHeaderView(searchBarHeader);
                contactsAdapter.setContacts(list);
                alphabetListView.bindAdapter(contactsAdapter, alphabetIndexer);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_bar:
                // The list is passed through a static field rather than the intent; the extras
                // carry only the strings.
                SearchContactsJoinTeamActivity.contactList = contacts;
                startActivity(new Intent(this, SearchContactsJoinTeamActivity.class).putExtra("team_id", teamId)
                        .putExtra("MSG_SMS_URL", smsUrl).putExtra("MSG_SMS_GROUP_NAME", groupName));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen restarts the application's contact observer.
        MyApplication.getInstance().startContactObserver();
    }
}
