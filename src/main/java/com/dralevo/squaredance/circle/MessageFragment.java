/*
 * Shows the signed-in user's message list: dance-team chats, private chats, validation messages,
 * news and system messages, read from the local message database through MessageListDao. The
 * server's team list is fetched on resume and on some bus events, stored in the database, and then
 * the screen is rebuilt from it. Every change, whether from a server reply, a long-press menu
 * action or an EventBus event, ends in reloadMessages, which refills the shared messages list in
 * place. Taps open the chat or message screen that matches the row's adapter view type. The list,
 * adapter, empty view and create-team view are set up in createView and initListener, so both must
 * run before any reload.
 */
package com.dralevo.squaredance.circle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.MessageListAdapter;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.activity.PersonalChatActivity;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.activity.ValidationMessageActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.dralevo.squaredance.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.activity.temp.SystemMessageActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.message.news.NewsActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.MoreMenuPopup;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView messageListView;
    /**
     * Backing list shared with listAdapter; the shown code only clears and refills it in place,
     * never reassigns it.
     */
    private List<MainMessageList> messages = new ArrayList();

    private MoreMenuPopup titleMenu;
    private View contentView;
    private MessageListAdapter listAdapter;

    private View emptyView;
    private View createGroupView;

    /**
     * Last non-empty server team list, kept in reversed server order; it is only written in
     * onSuccess.
     */
    private List<MyGroupEntity.MyGroupItem> myGroups = new ArrayList();

    @Override
    protected View createView() {
        // Registers with EventBus so the onEvent methods below receive posts; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_message, null);
        initToolBar();
        messageListView = findView(contentView, R.id.lv);
        emptyView = findView(contentView, R.id.empty_view);
        createGroupView = findView(contentView, R.id.tv_create_group);
        return contentView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        // The adapter is built before the first reload so that the asynchronous callback in
        // reloadMessages always has an adapter to notify.
        listAdapter = new MessageListAdapter(callback, messages);
        reloadMessages();
        messageListView.setAdapter(listAdapter);
        messageListView.setOnItemClickListener(this);
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Its return value decides whether the long press is consumed: false for rows that
                // have no menu.
                return MessageFragment.this.showMessageMenu(position);
            }
        });

        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateOrJoinDialog();

            }
        });

    }

    /**
     * Bottom sheet with two fixed choices; the positions 0 and 1 in the switch must match the
     * order the strings are added here.
     */
    private void showCreateOrJoinDialog() {
        List<String> datas = new ArrayList<>();
        datas.add("创建舞队");
        datas.add("加入舞队");
        DialogFactory.getInstance().showBottomList(callback, datas, new DialogClickListener() {
            @Override
            public void onClick(int position) {

                switch (position) {
                    case 0://创建舞队
                        // Both choices check connectivity first and show a toast instead of
                        // opening the screen when offline.
                        if (DeviceUtils.isNetworkConnected()) {
                            startActivity(new Intent(callback, CreateDanceTeamActivity.class));
                        } else {
                            ToastUtils.showLongToast(callback, R.string.network_unavailable);
                        }
                        break;
                    case 1://加入舞队

                        if (DeviceUtils.isNetworkConnected()) {
                            startActivity(new Intent(callback, JoinTeamActivity.class));
                        } else {
                            ToastUtils.showShortToast(callback, R.string.network_unavailable);
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void onResume() {
        // Refreshes the team list each time the fragment becomes visible, before the base class's
        // own resume handling.
        requestData();
        super.onResume();
    }

    /**
     * EventBus (greenrobot 2.x) calls this method by its onEvent name for every posted
     * EventEntity. The count and quit-chat keys and any unknown key only reload from the database,
     * while NOTIFY_DATA_CHANGE with value 1 and EVENT_KEY_REQ_NET_INFO ask the server again.
     */
    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(event.key)) {
            reloadMessages();
        } else if ("EVENT_KEY_IS_QUIT_CHAT".equals(event.key)) {
            reloadMessages();
        } else if ("NOTIFY_DATA_CHANGE".equals(event.key) && 1 == ((Integer) event.value).intValue()) {
            requestData();
        }
        else if ("EVENT_KEY_REQ_NET_INFO".equals(event.key)) {
            requestData();
        }else {
            reloadMessages();
        }
    }

    /**
     * Skips the network call when there is no user id, for example before login; the reply arrives
     * in onSuccess or onFailure.
     */
    public void requestData(){
        Logger.d("reqData()");
        if (!StringUtil.isEmpty(UserPrefs.getInstance().getUserInfo().getUserId())){
            ApiManager.getInstance().getGroupApi().requestMyGroups(this, 1000,null,null);
        }
    }


    /**
     * Picks a menu array from the row's view type and, for team rows, from whether the current
     * user created the team and whether the row is pinned (on_top > 0). Example: a pinned team row
     * created by the user uses select_message_list_3_2. Validation rows (type 2) and unknown types
     * leave items null and return false.
     */
    public boolean showMessageMenu(final int position) {

        int adapterType = listAdapter.getItemViewType(position);

        String[] items = null;

        switch (adapterType) {

            case 0: // 舞队

                if (UserPrefs.getInstance().getUserInfo().getUserId().equals(messages.get(position).group_creater)) {
                    if (messages.get(position).on_top > 0) {
                        items = getResources().getStringArray(R.array.select_message_list_3_2);
                    } else {
                        items = getResources().getStringArray(R.array.select_message_list_3);
                    }

                } else {

                    if (messages.get(position).on_top > 0) {
                        items = getResources().getStringArray(R.array.select_message_list_1_2);
                    } else {
                        items = getResources().getStringArray(R.array.select_message_list_1);
                    }
                }

                break;

            case 1: // 私聊

                if (messages.get(position).on_top > 0) {
                    items = getResources().getStringArray(R.array.select_message_list_2_2);
                } else {
                    items = getResources().getStringArray(R.array.select_message_list_2);
                }

                break;
            case 2: // 验证消息
                break;
            case 3: // 资讯
                items = getResources().getStringArray(R.array.select_type_del);
                break;

            case 4: // 系统消息
                items = getResources().getStringArray(R.array.select_type_del);
                break;

        }

        if (items == null) {
            return false;
        }

        List<String> datas = Arrays.asList(items);
        // The click handler switches on the same adapterType and position captured above, so the
        // menu positions handled here must stay in step with the order of the chosen string
        // arrays.
        DialogFactory.getInstance().showListDialog(callback, null, datas, new DialogClickListener() {
            @Override
            public void onClick(int which) {

                switch (adapterType) {

                    case 0:
                        // The creator menu maps which 0 to pin, 1 to invite members and 2 to post
                        // a notice. For any other member, every menu choice toggles pinning.
                        if (UserPrefs.getInstance().getUserInfo().getUserId().equals(messages.get(position).group_creater)) {

                            switch (which) {

                                case 0:
                                    // 置顶
                                    toggleOnTop(position);
                                    break;

                                case 1:
                                    // 邀请成员
                                    MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdyqcy, TrackingConstants.Labels.listSwipeLeft);
                                    startActivity(new Intent(callback, InviteTeamMemberActivity.class).putExtra("team_id", messages.get(position).group_id_2));

                                    break;
                                case 2:
                                    // 发布公告
                                    startActivity(
                                            new Intent(callback, ReleaseNoticeActivity.class).putExtra("group_id", messages.get(position).group_id_2).putExtra("im_group_id", messages.get(position).from_type));
                                    break;
                            }

                        } else {
                            // 置顶
                            toggleOnTop(position);
                        }

                        break;
                    case 1:

                        switch (which) {

                            case 0:
                                // 置顶
                                toggleOnTop(position);
                                break;

                            case 1:
                                // Private chat rows delete by row id; on success the list is
                                // reloaded and a count-update event is broadcast, which this
                                // fragment also receives.
                                MessageListDao.deleteById(messages.get(position).id, new BooleanCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                if (success) {
                                                    reloadMessages();
                                                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                                }

                                            }
                                        }
                                );

                                break;
                        }

                        break;
                    case 2:
                        break;

                    case 3:

                        // News and system rows are aggregate entries, so their delete removes
                        // every stored row of that from type rather than one id.
                        MessageListDao.removeByFromType("FROM_TYPE_NEWS", new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (success) {
                                            reloadMessages();
                                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                        }
                                    }
                                }
                        );

                        break;

                    case 4:
                        MessageListDao.removeByFromType("FROM_TYPE_SYSTEM_NEWS", new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (success) {
                                            reloadMessages();
                                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                        }
                                    }
                                }
                        );
                        break;
                }
            }
        }).setCanceledOnTouchOutside(true);
        return true;
    }

    /**
     * Builds the toolbar title and the right-hand plus icon that toggles a MoreMenuPopup.
     */
    private void initToolBar() {
        ToolBarView toolBar = findView(contentView, R.id.bodyTool);
        toolBar.setHeaderTitlesSimple(null, getString(R.string.menu_1_text), null);
        ImageView right = toolBar.getIvTitleRight();
        titleMenu = new MoreMenuPopup(callback, right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.mipmap.icon_shouye_jiahao);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdfb);

                // The popup's extra items are shown only when the user's type string is exactly
                // "1"; every other value hides them.
                if (UserPrefs.getInstance().getUserInfo().getUserType().equals("1")) {
                    titleMenu.setItemVisibility(View.VISIBLE);
                } else {
                    titleMenu.setItemVisibility(View.GONE);
                }
                titleMenu.togglePopup();
            }
        });
    }

    @Override
    public void onSuccess(int flag, String message, Object entity) {
        super.onSuccess(flag, message, entity);

        // Only flag 3020 is handled, and its entity is cast to MyGroupEntity.
        switch (flag) {
            case 3020:
                MyGroupEntity myGroupEntity = (MyGroupEntity) entity;

                // Server items are reversed, then each is turned into a team row. If the list is
                // null or empty, groups stays empty but is still passed to the DAO calls below.
                if(myGroupEntity.isSuccess()){
                    final List groups = new ArrayList<>();
                    MyGroupEntity.MyGroupData data = myGroupEntity.res_data;

                    if (data != null && data.list != null && data.list.size() > 0) {
                        myGroups.clear();
                        myGroups.addAll(data.list);

                        Collections.reverse(myGroups);

                        for (MyGroupEntity.MyGroupItem item : myGroups) {
                            MainMessageList mainMessageList = new MainMessageList();
                            mainMessageList.group_id_2 = item.group_id;
                            mainMessageList.group_creater = item.group_creater;
                            mainMessageList.init(DeviceUtils.stripMarkSuffix(item.m_group_id), "ADAPTER_TYPE_GRUOP", item.group_pic, item.group_name);

                            groups.add(mainMessageList);
                        }
                    }

                    // Deletion of stored teams missing from the new list runs first, then the save
                    // runs inside its callback, so the two database steps never overlap. The
                    // reload and the event fire whatever the success flags say.
                    MessageListDao.deleteGroupsNotIn(groups, new BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            MessageListDao.saveOrUpdateAll(groups, new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            reloadMessages();
                                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                        }
                                    }
                            );
                        }
                    });
                }

                break;
        }

    }

    @Override
    public void onFailure(int flag, String errorMsg) {
        super.onFailure(flag, errorMsg);
        // On a failed request the list is still rebuilt from the database, so cached rows stay
        // visible.
        reloadMessages();
        ToastUtils.showShortToast(callback, "网络错误");
    }

    /**
     * Runs three DAO queries one after another, pinned, then recent, then idle, and concatenates
     * them in that order. Example: 1 pinned, 3 recent and 2 idle rows give 6 rows with the pinned
     * one first. The list is swapped and the empty view set inside a lock on the application
     * object.
     */
    public synchronized void reloadMessages() {
        Logger.d("getDBList");

        MessageListDao.findTopList(new ListCallback() {
            @Override
            public void onListLoaded(final List topList) {
                MessageListDao.findRecentList(new ListCallback() {
                    @Override
                    public void onListLoaded(final List recentList) {
                        MessageListDao.findIdleList(new ListCallback() {
                            @Override
                            public void onListLoaded(List idleList) {

                                synchronized (MyApplication.getInstance()) {
                                    messages.clear();
                                    messages.addAll(topList);
                                    messages.addAll(recentList);
                                    messages.addAll(idleList);
                                    listAdapter.notifyDataSetChanged();
                                    // Hides the empty placeholder when at least one row was loaded
                                    // and shows it otherwise.
                                    if (messages != null && messages.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void toggleOnTop(int position) {
        // Pinning is toggled by the row's from_type, and the list is reloaded only when the DAO
        // reports 0.
        MessageListDao.setOnTop(messages.get(position).from_type, new IntCallback() {
            @Override
            public void onIntValue(int value) {
                if (value == 0) {
                    reloadMessages();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Routing uses the same view-type numbers as showMessageMenu: 0 team, 1 private, 2
        // validation, 3 news, 4 system.
        int adapterType = listAdapter.getItemViewType(position);

        switch (adapterType) {

            case 0:
                openTeamChat(position);
                break;

            case 1:
                openPersonalChat(position);
                break;

            case 2:
                startActivity(new Intent(callback, ValidationMessageActivity.class));

                break;
            case 3:
                startActivity(new Intent(callback, NewsActivity.class));

                break;

            case 4:
                startActivity(new Intent(callback, SystemMessageActivity.class));
                break;
        }
    }

    /**
     * Does nothing when from_type is empty; otherwise from_type is passed on as the chat partner's
     * m_user_id.
     */
    public void openPersonalChat(final int position) {

        final MainMessageList mainMessageList = messages.get(position);

        if (!StringUtil.isEmpty(mainMessageList.from_type)) {

            Intent intent = new Intent(callback, PersonalChatActivity.class);
            intent.putExtra("user_id", mainMessageList.user_id);
            intent.putExtra("m_user_id", mainMessageList.from_type);
            intent.putExtra("avatar", mainMessageList.avatar);
            intent.putExtra("nick", mainMessageList.nick);

            startActivity(intent);

        }
    }

    /**
     * Does nothing when from_type is empty; otherwise from_type is passed as the im group id and
     * group_id_2 as the server team id.
     */
    public void openTeamChat(final int position) {

        final MainMessageList mainMessageList = messages.get(position);

        if (!StringUtil.isEmpty(mainMessageList.from_type)) {

            Intent intent = new Intent(callback, TeamChatActivity.class);
            intent.putExtra("im_group_id", mainMessageList.from_type);
            intent.putExtra("groupId", mainMessageList.group_id_2);
            intent.putExtra("avatar", mainMessageList.avatar);
            intent.putExtra("nick", mainMessageList.nick);
            intent.putExtra("group_creater", mainMessageList.group_creater);

            startActivity(intent);

        }
    }
}
