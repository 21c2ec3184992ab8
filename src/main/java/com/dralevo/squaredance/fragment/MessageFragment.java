/*
 * Shows the conversation list, built from local database rows read through MainMessageListDao. On
 * each resume, when a user id is stored, it asks the server for the user's dance groups; on
 * success the groups become MainMessageList rows, the database is pruned and updated, and
 * getDBList reloads the list as pinned rows, then unpinned, then the rest. EventBus events and
 * request failures also trigger reloads or new requests. Taps open a chat or message screen chosen
 * by the row's view type, and long presses show a menu for pinning, deleting, inviting or posting
 * a notice, depending on that type and on whether the user created the group.
 */
package com.dralevo.squaredance.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.activity.PersonalChatActivity;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.activity.ValidationMessageActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.dralevo.squaredance.activity.temp.NewsActivity;
import com.dralevo.squaredance.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.activity.temp.SystemMessageActivity;
import com.dralevo.squaredance.adapter.MessageAdapter;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.dao.MainMessageListDao;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.MorePop;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UIUtil;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.ToolBarView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 消息Fragment
 */

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private static final int UPDATE_NET_DATE = 112;
    /**
     * Set in initView and read by initToolBar; BaseFragment's own view field gets the same object
     * from initView's return value.
     */
    private View view;
    /**
     * 组集合
     */
    private List<MyGroupEntity.MyGroupItem> group_list = new ArrayList<MyGroupEntity.MyGroupItem>();
    private ListView mListView;
    MessageAdapter mAdapter;
    /**
     * The adapter is built around this same list object, so it is only cleared and refilled in
     * place; ListView positions index straight into it.
     */
    List<MainMessageList> msgList = new ArrayList<MainMessageList>();

    private boolean isAlreadyReqNetData;
    MorePop morePop;
    View empty_view;

    /**
     * Reads this class's view field, so it must run after inflation in initView.
     */
    private void initToolBar() {
        ToolBarView toolBarView = $(view, R.id.toolbar);
        toolBarView.setHeaderTitlesSimple(null, getString(R.string.message_title), null);
        ImageView imgRight = toolBarView.getIvTitleRight();
        morePop = new MorePop(activity,imgRight);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.drawable.ic_tb_more);
        imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                /**
                 * 判断用户是否为教练
                 */
                if (SPEngine.getSPEngine().getUserInfo().isCoach()){
                    morePop.setUploadVisibility(View.VISIBLE);
                }else{
                    morePop.setUploadVisibility(View.GONE);
                }
                morePop.togglePopMenu();

            }
        });

    }

    /**
     * Passes the row's from_type to the DAO and reloads only when the callback reports 0; any
     * other value leaves the list as shown.
     */
    final void setClickOnTop(int position) {
        MainMessageListDao.setOnTop(msgList.get(position).from_type, new OnDaoReturnIntListener() {
            @Override
            public void onCallback(int i) {
                if (i == 0) {
                    getDBList();
                }
            }
        });
    }

    /**
     * Action sheet built from R.array.arr_more: entry 0 opens team creation and entry 1 opens team
     * joining.
     */
    private void showDialog() {
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.arr_more));
        IDialog.getInstance().showActionSheetDialog(getActivity(), list, new DialogCallBack() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        // Without a network the toast is shown and return skips startActivity.
                        if (!DeviceUtils.isNetworkConnected()) {
                            ToastUtils.showLongToast(getActivity(), R.string.no_net);
                            return;
                        }
                        startActivity(new Intent(activity, CreateDanceTeamActivity.class));
                        break;
                    case 1:
                        if (!DeviceUtils.isNetworkConnected()) {
                            ToastUtils.showShortToast(getActivity(), R.string.no_net);
                            return;
                        }
                        Intent joinIntent = new Intent(activity, JoinTeamActivity.class);
                        startActivity(joinIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    protected void bindEvent() {
        // Runs after initView in onCreateView, so mListView is already found here.
        mAdapter = new MessageAdapter(activity, msgList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning showDialog's result means long presses on rows without a menu are not
                // consumed.
                return showDialog(position);
            }
        });
    }


    /**
     * 获取DB中的会话列表：置顶、非置顶、其他依次加入
     */
    public synchronized void getDBList() {
        Logger.d("getDBList");
        // The three queries are chained, each started in the previous callback, so all three
        // result lists exist before msgList is touched in the innermost callback.
        MainMessageListDao.findOnTopList(new OnDaoFindListener() {
            @Override
            public void onCallback(final List topList) {
                MainMessageListDao.findNotOnTopList(new OnDaoFindListener() {
                    @Override
                    public void onCallback(final List nOTopList) {
                        MainMessageListDao.findOtherList(new OnDaoFindListener() {
                            @Override
                            public void onCallback(List otherList) {
                                // The method's synchronized only covers issuing the first query;
                                // the rebuild runs later in a callback, so it takes a separate
                                // lock on the MyApplication instance.
                                synchronized (MyApplication.getInstance()) {
                                    msgList.clear();

                                    msgList.addAll(topList);
                                    msgList.addAll(nOTopList);
                                    msgList.addAll(otherList);

                                    mAdapter.notifyDataSetChanged();
                                    // msgList is never null here; its size alone decides whether
                                    // the empty view shows.
                                    if (msgList != null && msgList.size() > 0) {
                                        empty_view.setVisibility(View.GONE);
                                    } else {
                                        empty_view.setVisibility(View.VISIBLE);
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
    protected void initData() {

    }

    @Override
    protected View initView() {
        // initView runs once per cached view, and unregistering happens in onDestroy, so the
        // subscription lasts for the fragment's life rather than the view's.
        EventBus.getDefault().register(this);
        // Inflated with no parent; BaseFragment detaches it from its container when the view is
        // destroyed.
        view = inflater.inflate(R.layout.fragment_message, null);
        initToolBar();
        mListView = $(view, R.id.lv_chat);
        empty_view = $(view, R.id.emptyView);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * For NOTIFY_DATA_CHANGE the value must be an Integer; only 1 triggers a server request, and
     * any other value falls through to the final branch and reloads from the database.
     */
    public void onEvent(EventEntity entity) {
        // This fragment posts this event itself after a sync; without this empty branch it would
        // reach the else and reload the list a second time.
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(entity.key)) {
            // 消息数更新事件在此不处理
        } else if ("EVENT_KEY_IS_QUIT_CHAT".equals(entity.key)) {
            getDBList();
        } else if ("NOTIFY_DATA_CHANGE".equals(entity.key) && 1 == ((Integer) entity.value).intValue()) {
            reqData();
        } else if ("EVENT_KEY_REQ_NET_INFO".equals(entity.key)) {
            reqData();
        } else {
            getDBList();
        }
    }


    /**
     * On a failed request the cached database list is still shown.
     */
    @Override
    public void onFailure(int type, String msg) {
        super.onFailure(type, msg);
        getDBList();
        ToastUtils.showShortToast(activity, "网络错误");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 1 opens a personal chat, 0 a team chat, 2 validation messages, 3 news and 4
        // system messages; any other type does nothing.
        switch (mAdapter.getItemViewType(position)) {
            case 1:
                toPersonalChatActivity(position);
                break;
            case 0:
                toTeamChatActivity(position);
                break;
            case 2:
                Intent inform_intent = new Intent(activity, ValidationMessageActivity.class);
                startActivity(inform_intent);
                break;
            case 3:
                startActivity(new Intent(activity, NewsActivity.class));
                break;
            case 4:
                startActivity(new Intent(activity, SystemMessageActivity.class));
                break;
        }

    }


    @Override
    public void onResume() {
        // Called before super.onResume, so every resume re-syncs the group list from the server.
        reqData();
        UIUtil.setStatusBarColor(activity, R.color.toolbar_bg);
        super.onResume();
    }

    @Override
    public void onSuccess(int type, String msg, Object obj) {
        super.onSuccess(type, msg, obj);
        // Only responses of type 3020 are handled; their payload is cast to MyGroupEntity.
        switch (type) {
            case 3020:
                final MyGroupEntity entity = (MyGroupEntity) obj;
                if (entity.isSuccess()) {
                    MyGroupEntity.MyGroupData res_data = entity.res_data;
                    // A failed response or a null list leaves both the database and the shown list
                    // unchanged.
                    if (res_data.list != null) {
                        group_list.clear();

                        group_list.addAll(res_data.list);
                        // The server order is reversed before rows are built, e.g. [A, B, C] gives
                        // rows for C, B, A.
                        Collections.reverse(group_list);
                        final List<MainMessageList> list = new ArrayList<>();

                        for (MyGroupEntity.MyGroupItem myGroupItem : group_list) {
                            MainMessageList mainMessageList = new MainMessageList();
                            mainMessageList.group_id_2 = myGroupItem.group_id;
                            mainMessageList.group_creater = myGroupItem.group_creater;
                            // The row's id is the group's m_group_id after
                            // DeviceUtils.stripMarkSuffix, with the type string
                            // "ADAPTER_TYPE_GRUOP" as written.
                            mainMessageList.init(DeviceUtils.stripMarkSuffix(myGroupItem.m_group_id), "ADAPTER_TYPE_GRUOP", myGroupItem.group_pic, myGroupItem.group_name);
                            list.add(mainMessageList);
                        }
                        // Delete and update run one after the other; the reload and the count
                        // event come after both callbacks, whatever their boolean results.
                        MainMessageListDao.deleteOtherMessage(list, new OnDaoListener() {
                            @Override
                            public void onCallback(boolean b) {
                                MainMessageListDao.updateNetMessage(list, new OnDaoListener() {
                                    @Override
                                    public void onCallback(boolean b) {
                                        getDBList();
                                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                                    }
                                });
                            }
                        });
                    }
                }
                break;
        }

    }

    public void reqData() {
        Logger.d("reqData()");
        // Without a stored uid no request is made, and the list only changes through events or
        // long-press actions.
        if (!StringUtil.isEmpty(SPEngine.getSPEngine().getUserInfo().getUid())) {//已经登录
            RequestFactory.getInstance().getSocialEngine().requestMyDanceGroup(this, 1000, null, null);
        }
    }

    public boolean showDialog(final int position) {
        // The menu depends on view type and on on_top: a value above 0 picks the cancel-pin
        // variant, and group rows also depend on whether the current user is the creator.
        final int itemViewType = mAdapter.getItemViewType(position);
        String[] arr = null;
        switch (itemViewType) {
            case 1:


                if (msgList.get(position).on_top > 0) {
                    arr = getResources().getStringArray(R.array.arr_menu_top_cancel);
                } else {
                    arr = getResources().getStringArray(R.array.arr_menu_top);

                }
                break;
            case 0:


                if (SPEngine.getSPEngine().getUserInfo().getUid().equals(msgList.get(position).group_creater)) {
                    if (msgList.get(position).on_top > 0) {
                        arr = getResources().getStringArray(R.array.arr_menu_creater_top_cancel);
                    } else {
                        arr = getResources().getStringArray(R.array.arr_menu_creater_top);
                    }

                } else {
                    if (msgList.get(position).on_top > 0) {
                        arr = getResources().getStringArray(R.array.arr_menu_member_top_cancel);
                    } else {
                        arr = getResources().getStringArray(R.array.arr_menu_member_top);
                    }
                }
                break;
        }

        // Rows of types other than 0 and 1 get no menu and return false.
        if (arr == null) {
            return false;
        }
        final List<String> list = Arrays.asList(arr);
        IDialog.getInstance().showItemDialog(activity, null, list, new DialogCallBack() {
            @Override
            public void onClick(int position1) {
                // Uses the captured view type and row position; position1 is the chosen menu
                // index, so it depends on the entry order in each string array.
                switch (itemViewType) {
                    case 1:
                        if (position1 == 0) {//置顶
                            setClickOnTop(position);
                        } else if (position1 == 1) {//删除聊天
                            // Deletes by the row's id and reloads only when the DAO reports
                            // success.
                            MainMessageListDao.deleteMessage(msgList.get(position).id, new OnDaoListener() {
                                @Override
                                public void onCallback(boolean b) {
                                    if (b) {
                                        getDBList();
                                    }
                                }
                            });
                        }
                        break;
                    case 0:
                        if (SPEngine.getSPEngine().getUserInfo().getUid().equals(msgList.get(position).group_creater)) {
                            switch (position1) {
                                case 0:
                                    setClickOnTop(position);
                                    break;
                                case 1:
                                    // Logs an analytics click event before opening the invite
                                    // screen.
                                    MobclickAgent.onEvent(activity, UmengClickEvent.UmengEvent.SPXZS, UmengClickEvent.MMobChildEvent.SPXZS_menu0);
                                    // team_id carries group_id_2, the group id copied from the
                                    // server's group_id.
                                    startActivity(new Intent(activity, InviteTeamMemberActivity.class).putExtra("team_id", msgList.get(position).group_id_2));
                                    break;
                                case 2:
                                    // Passes both the server group id and the row's from_type as
                                    // im_group_id.
                                    startActivity(new Intent(activity, ReleaseNoticeActivity.class).putExtra("group_id", msgList.get(position).group_id_2).putExtra("im_group_id", msgList.get(position).from_type));
                                    break;
                            }
                        } else {
                            //置顶
                            setClickOnTop(position);
                        }
                        break;
                }
            }
        }).setCanceledOnTouchOutside(true);

        return true;
    }

    public void toPersonalChatActivity(int position) {
        MainMessageList mainMessageList = msgList.get(position);
        // Rows with an empty from_type do not open a chat; from_type is passed as m_user_id here
        // and as im_group_id in toTeamChatActivity.
        if (!StringUtil.isEmpty(mainMessageList.from_type)) {
            Intent intent = new Intent(activity, PersonalChatActivity.class);
            intent.putExtra("user_id", mainMessageList.user_id);
            intent.putExtra("m_user_id", mainMessageList.from_type);
            intent.putExtra("avatar", mainMessageList.avatar);
            intent.putExtra("nick", mainMessageList.nick);
            startActivity(intent);
        }

    }

    public void toTeamChatActivity(int position) {
        MainMessageList mainMessageList = msgList.get(position);
        if (!StringUtil.isEmpty(mainMessageList.from_type)) {
            Intent intent = new Intent(activity, TeamChatActivity.class);
            intent.putExtra("im_group_id", mainMessageList.from_type);
            intent.putExtra("groupId", mainMessageList.group_id_2);
            intent.putExtra("avatar", mainMessageList.avatar);
            intent.putExtra("nick", mainMessageList.nick);
            intent.putExtra("group_creater", mainMessageList.group_creater);
            startActivity(intent);
        }
    }
}
