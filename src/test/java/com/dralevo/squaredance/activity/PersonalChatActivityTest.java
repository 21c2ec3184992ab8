/*
 * Exercises private chat between two users registered on the test backend, with a logout after
 * each test. It opens the friend's profile and follows the intent the profile starts into
 * PersonalChatActivity. A text is sent once XMPP is connected, and the test checks the row's
 * sending state and the friend's inbox held by ChatHub. A reply delivered through ChatHub must
 * then show as a second row.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.ChatHub;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.bean.BaseMessage;
import com.dralevo.squaredance.params.UserParams;
import com.loovee.common.xmpp.core.XMPPConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalChatActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * Asks the adapter for a fresh view of row i instead of reading on-screen children, so any row
     * can be checked whether or not it is laid out; returns that row's text view.
     */
    private static TextView row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chat_context);
    }

    /**
     * From a team mate's profile (opened from their avatar in the team chat) "私信" opens the private chat; my text
     * shows once, turns sent on the server's acknowledgement and reaches them; their reply shows on the left.
     */
    @Test
    public void chatFromProfile() throws Exception {
        String friend = registerAndLogin("13700100021", "舞友私聊");
        String me = registerAndLogin("13700100022", "我自己");
        // user_id carries the bare id, while m_user_id carries the chat address, which is the same
        // id with @mk appended.
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent()
                .putExtra("user_id", friend).putExtra("m_user_id", friend + "@mk").putExtra("isFromChat", false)).setup().get();
        TextView nick = profile.findViewById(R.id.tv_nickname);
        // The nickname appearing shows the profile has loaded from the server before the message
        // button is pressed.
        waitFor(() -> "舞友私聊".contentEquals(nick.getText()));
        profile.findViewById(R.id.bt_send_message).performClick();
        // The profile only starts an intent, so the test builds the chat screen from that recorded
        // intent.
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // Waits for the XMPP connection so the send goes over a live connection.
        waitFor(XMPPConnection::isConnected);
        ((TextView) chat.findViewById(R.id.et_input_text)).setText("明天一起跳舞");
        chat.findViewById(R.id.bt_send).performClick();
        ListView list = chat.findViewById(R.id.listView);
        // One row right after the click shows the message is added locally before any server
        // answer.
        assertEquals(1, list.getAdapter().getCount());
        View sending = list.getAdapter().getView(0, null, list).findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, sending.getVisibility());
        // Each poll re-creates the row view, so it reads the current state; an acknowledged row
        // hides its progress bar as INVISIBLE.
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        // The count is still one after the acknowledgement, so the ack updates the existing row
        // instead of adding a second.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("明天一起跳舞", row(list, 0).getText().toString());
        List<ChatHub.Msg> got = ChatHub.inbox(friend);
        assertEquals(me + "@mk", got.get(got.size() - 1).from);
        // The message content travels as JSON in the custom field, so the body is checked as a
        // JSON fragment.
        assertTrue(got.get(got.size() - 1).custom.contains("\"body\":\"明天一起跳舞\""));

        BaseMessage reply = new BaseMessage();
        reply.newstype = "text";
        reply.body = "好的{02}";
        reply.user = new UserParams(friend, "舞友私聊", "");
        // Delivered as a chat-type message from the friend to me, with no group id, so it lands in
        // this private conversation.
        ChatHub.deliver(friend, me, null, reply.toString(), null, null, "chat", null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("好的\uF102", row(list, 1).getText().toString());
        // Incoming rows use a layout without a progress bar, so findViewById returns null there.
        assertEquals(null, list.getAdapter().getView(1, null, list).findViewById(R.id.progress_bar));
    }
}
