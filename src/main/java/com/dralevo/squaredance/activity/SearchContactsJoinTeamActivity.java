/*
 * Filters the contact list held in the static contactList field as the user types, and shows the
 * matches through InviteContactAdapter. The adapter also receives the team id and the SMS extras
 * from the launching intent. initData hands the full list to the adapter, and each edit of the
 * search box either narrows it to a fresh list of matches or restores the full list when the box
 * is blank. contactList is shared static state that is read when the screen is built and cleared
 * when it is destroyed.
 */
package com.dralevo.squaredance.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.InviteContactAdapter;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.view.EditTextWithDel;

import java.util.ArrayList;

public class SearchContactsJoinTeamActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithDel searchInput;
    private ListView listView;
    private TextView cancelView;
    private InviteContactAdapter contactAdapter;
    String teamId;
    private LinearLayout emptyView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_contacts);
        searchInput = (EditTextWithDel) findView(R.id.et_search);
        listView = (ListView) findView(R.id.listview);
        cancelView = (TextView) findView(R.id.tv_cancel);
        emptyView = (LinearLayout) findView(R.id.empty_view);
    }

    @Override
    protected void initData() {
        teamId = getIntent().getStringExtra("team_id");
        contactAdapter = new InviteContactAdapter(this, teamId, getIntent().getStringExtra("MSG_SMS_URL"), getIntent().getStringExtra("MSG_SMS_GROUP_NAME"));
        contactAdapter.setContacts(contactList);
        listView.setAdapter(contactAdapter);
    }

    @Override
    protected void initListener() {
        cancelView.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lower-cased and trimmed, so "  ZS " becomes "zs"; whitespace-only input counts
                // as empty and restores the full list.
                String keyword = s.toString().toLowerCase().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    // With a keyword but no contacts, the adapter and the empty view are left as
                    // they were.
                    if (contactList != null && contactList.size() > 0) {
                        // Matches go into a new list each time, so filtering never changes
                        // contactList itself and clearing the box can show it again in full.
                        ArrayList<DanceContact> searchList = new ArrayList<>();
                        for (DanceContact contact : contactList) {
                            // Phone numbers match on any substring, so "138" finds "13812345678".
                            if (contact.phoneNumber.contains(keyword)) {
                                searchList.add(contact);
                                continue;
                            }
                            // Contacts without a display name can match only by phone number.
                            if (!TextUtils.isEmpty(contact.displayName)) {
                                // The name test looks for the lower-cased keyword inside the name
                                // as stored, while the spelling fields are lower-cased and must
                                // start with the keyword, so "zs" matches a firstSpell of "ZS".
                                if (contact.displayName.contains(keyword)) {
                                    searchList.add(contact);
                                } else if (contact.firstSpell.toLowerCase().startsWith(keyword) || contact.fullSpell.toLowerCase().startsWith(keyword)) {
                                    searchList.add(contact);
                                }
                            }
                        }
                        contactAdapter.setKeyword(keyword);
                        contactAdapter.setContacts(searchList);
                        if (searchList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    contactAdapter.setKeyword(keyword);
                    contactAdapter.setContacts(contactList);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Public and static so the contacts can be supplied from outside; it is null after onDestroy,
     * so reopening the screen needs it set again.
     */
    public static ArrayList<DanceContact> contactList;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contactList = null;
    }
}
