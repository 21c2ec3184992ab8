package com.dralevo.squaredance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dralevo.audio.AudioRecorder;
import com.dralevo.backend.BackendServer;
import com.dralevo.backend.ChatHub;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.ReleaseNoticeActivity;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.params.UserParams;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.view.photoview.ViewPagerActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.settle;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team chat, opened as the conversation list opens it. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatActivityTest {
    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @Before
    public void sdcard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The chat rows showing this text; with null, my own rows (those with a sending state). */
    private static List<View> rows(TeamChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.listView);
        List<View> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView body = row.findViewById(R.id.tv_chat_context);
            if (text == null ? row.findViewById(R.id.progress_bar) != null : body != null && text.contentEquals(body.getText())) {
                out.add(row);
            }
        }
        return out;
    }

    /** Another member's text, as their TeamChatActivity sends it, through the chat server. */
    private static void say(String from, String imGroupId, String body) {
        BaseMessage m = new BaseMessage();
        m.newstype = "text";
        m.body = body;
        m.user = new UserParams(from, "队长", "");
        ChatHub.deliver(from, ChatHub.GROUP_SERVICE, null, m.toString(), imGroupId, null, "chat", null);
    }

    private static void send(TeamChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_input_text)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
    }

    /** My row shows neither the sending nor the failed mark. */
    private static boolean sent(View row) {
        return row.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE && row.findViewById(R.id.iv_load_fail).getVisibility() == View.INVISIBLE;
    }

    /** Whether the upload host holds a file under the last path segment of this address. */
    private static boolean uploaded(String url) {
        String path = ImageUrlUtils.stripQuery(url);
        return BackendServer.uploadedFile(path.substring(path.lastIndexOf('/') + 1)) != null;
    }

    /** The chat messages (with a payload) waiting for a user at the chat server. */
    private static List<ChatHub.Msg> chatTo(String user) {
        List<ChatHub.Msg> out = new ArrayList<>();
        for (ChatHub.Msg m : ChatHub.inbox(user)) {
            if (m.custom != null) {
                out.add(m);
            }
        }
        return out;
    }

    /** A member sends a text: one row, sending until the server's acknowledgement; the creator receives it. */
    @Test
    public void sendText() throws Exception {
        String[] t = Teams.team("13700100001", "13700100002");
        TeamChatActivity chat = Teams.chat(t);
        send(chat, "大家好");
        assertEquals(1, rows(chat, "大家好").size());
        assertEquals(View.VISIBLE, rows(chat, "大家好").get(0).findViewById(R.id.progress_bar).getVisibility());
        waitFor(() -> sent(rows(chat, "大家好").get(0)));
        assertEquals(1, rows(chat, "大家好").size());
        List<ChatHub.Msg> got = chatTo(t[2]);
        assertEquals(1, got.size());
        assertTrue(got.get(0).custom, got.get(0).custom.contains("\"body\":\"大家好\""));
    }

    /** A text sent without a network shows failed; tapping the mark resends it after a confirmation: still one row, then sent. */
    @Test
    public void resendFailed() throws Exception {
        String[] t = Teams.team("13700100013", "13700100014");
        TeamChatActivity chat = Teams.chat(t);
        ConnectivityManager net = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        send(chat, "断网时发的");
        waitFor(() -> rows(chat, "断网时发的").get(0).findViewById(R.id.iv_load_fail).getVisibility() == View.VISIBLE);
        shadowOf(net).setActiveNetworkInfo(online);
        rows(chat, "断网时发的").get(0).findViewById(R.id.iv_load_fail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent(rows(chat, "断网时发的").get(0)));
        assertEquals(1, rows(chat, "断网时发的").size());
        assertEquals(1, chatTo(t[2]).size());
    }

    /** Another member's text reaches the open chat through the chat server, as a row on the left. */
    @Test
    public void receiveText() throws Exception {
        String[] t = Teams.team("13700100003", "13700100004");
        TeamChatActivity chat = Teams.chat(t);
        say(t[2], t[1], "早上好");
        waitFor(() -> rows(chat, "早上好").size() == 1);
        assertTrue(rows(chat, "早上好").get(0).findViewById(R.id.progress_bar) == null);
    }

    /** Deleting the last message from its menu removes the row, and the conversation list then shows the one before it. */
    @Test
    public void deleteLastMessage() throws Exception {
        String[] t = Teams.team("13700100017", "13700100018");
        TeamChatActivity chat = Teams.chat(t);
        say(t[2], t[1], "第一条");
        waitFor(() -> rows(chat, "第一条").size() == 1);
        say(t[2], t[1], "第二条");
        waitFor(() -> rows(chat, "第二条").size() == 1);
        settle();
        ListView list = chat.findViewById(R.id.listView);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_chat_context).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> rows(chat, "第二条").isEmpty());
        assertEquals(1, rows(chat, "第一条").size());
        MainMessageList[] summary = new MainMessageList[1];
        waitFor(() -> {
            MessageListDao.findByFromType(t[1], row -> summary[0] = (MainMessageList) row);
            settle();
            return summary[0] != null && "第一条".equals(summary[0].body);
        });
    }

    /** A face picked from the panel goes out as its tag and shows as the face, in my row and in another member's. */
    @Test
    public void emoji() throws Exception {
        String[] t = Teams.team("13700100005", "13700100006");
        TeamChatActivity chat = Teams.chat(t);
        chat.findViewById(R.id.iv_expression).performClick();
        ViewPager pager = (ViewPager) ((ViewGroup) chat.findViewById(R.id.face_container)).getChildAt(0);
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        faces.performItemClick(null, 0, 0);
        String face = ((TextView) chat.findViewById(R.id.et_input_text)).getText().toString();
        chat.findViewById(R.id.bt_send).performClick();
        waitFor(() -> chatTo(t[2]).size() == 1);
        assertTrue(chatTo(t[2]).get(0).custom, chatTo(t[2]).get(0).custom.contains("\"body\":\"{01}\""));
        say(t[2], t[1], "{01}");
        waitFor(() -> rows(chat, face).size() == 2);
    }

    /** A picked picture is uploaded and sent with its address and size; my row turns sent on the acknowledgement. */
    @Test
    public void sendPicture() throws Exception {
        String[] t = Teams.team("13700100007", "13700100008");
        TeamChatActivity chat = Teams.chat(t);
        chat.findViewById(R.id.iv_add).performClick();
        chat.findViewById(R.id.ll_select_pic).performClick();
        Teams.pick(chat);
        waitFor(() -> chatTo(t[2]).size() == 1);
        BaseMessage sent = new Gson().fromJson(chatTo(t[2]).get(0).custom, BaseMessage.class);
        assertEquals("image", sent.newstype);
        assertTrue(sent.url, uploaded(sent.url));
        assertTrue(sent.url, sent.url.endsWith("?w=60&h=40"));
        assertEquals(1, rows(chat, null).size());
        waitFor(() -> sent(rows(chat, null).get(0)));
    }

    /** Another member's picture shows as a row on the left; tapping it opens the viewer on that picture. */
    @Test
    public void receivedPictureOpens() throws Exception {
        String[] t = Teams.team("13700100063", "13700100064");
        TeamChatActivity chat = Teams.chat(t);
        BaseMessage m = new BaseMessage();
        m.newstype = "image";
        m.url = BackendServer.baseUrl() + "/p.png?w=60&h=40";
        m.user = new UserParams(t[2], "队长", "");
        ChatHub.deliver(t[2], ChatHub.GROUP_SERVICE, null, m.toString(), t[1], null, "chat", null);
        ListView list = chat.findViewById(R.id.listView);
        waitFor(() -> TeamChatActivity.imageMessages.size() == 1);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.iv_img).performClick();
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getChildCount());
    }

    /** A held voice button records; on release the recording is uploaded and sent with its length in seconds. */
    @Test
    public void sendVoice() throws Exception {
        String[] t = Teams.team("13700100009", "13700100010");
        TeamChatActivity chat = Teams.chat(t);
        chat.findViewById(R.id.iv_voice).performClick();
        View record = chat.findViewById(R.id.bt_record_voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.performLongClick();
        String path = AudioRecorder.getInstance().getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n voice".getBytes("UTF-8"));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2600, 0));
        settle();
        Thread.sleep(800);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> chatTo(t[2]).size() == 1);
        BaseMessage sent = new Gson().fromJson(chatTo(t[2]).get(0).custom, BaseMessage.class);
        assertEquals("audio", sent.newstype);
        assertEquals("3", sent.audiotime);
        assertTrue(sent.url, uploaded(sent.url));
    }

    /** The creator publishes a notice from the chat's banner; back in the chat the banner shows it and the member receives it. */
    @Test
    public void publishNotice() throws Exception {
        String[] t = Teams.team("13700100011", "13700100012");
        Teams.login("13700100011");
        TeamChatActivity chat = Teams.chat(t);
        chat.findViewById(R.id.ll_release_announcement).performClick();
        ReleaseNoticeActivity notice = Robolectric.buildActivity(ReleaseNoticeActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((TextView) notice.findViewById(R.id.et_send_content)).setText("周日停练一次");
        notice.findViewById(R.id.btn_sendNotice).performClick();
        waitFor(notice::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        TextView banner = chat.findViewById(R.id.tv_pu_notice);
        waitFor(() -> "【公告】周日停练一次".contentEquals(banner.getText()));
        waitFor(() -> chatTo(t[3]).size() == 1);
        assertTrue(chatTo(t[3]).get(0).custom, chatTo(t[3]).get(0).custom.contains("noticeMSG"));
    }
}
