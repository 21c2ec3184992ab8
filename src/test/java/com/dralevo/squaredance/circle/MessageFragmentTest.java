/*
 * Checks the message tab's conversation list. A team created by the logged-in user shows above the
 * news row. A chat message delivered through the backend's chat hub then adds a private
 * conversation on top. Long-press menus then pin the team and delete the chat. title() reads a
 * row's title and menu() picks an item from a row's long-press dialog.
 */
package com.dralevo.squaredance.circle;

import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.ChatHub;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * Builds the row afresh from the adapter, so it reads the current data whether or not the row
     * is on screen.
     */
    private static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    private static void menu(ListView list, int row, int item) {
        // Calls the long-click listener directly, passing the row index as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        items.performItemClick(null, item, item);
    }

    /** My team synced from the server (3020) shows above the news row, then a private chat pushed by another user; pin moves the team to the top, delete removes the chat. */
    @Test
    public void conversationList() throws Exception {
        String friend = registerAndLogin("13700070001", "舞友乙");
        // The friend's chat id, read while the friend is logged in; it is kept apart from friend,
        // the app user id.
        String friendChat = UserPrefs.getInstance().getUserInfo().getMUserId();
        registerAndLogin("13700070002", "舞友甲");
        call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "晨练舞队", "desc", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(1);
        waitFor(() -> main.findViewById(R.id.lv) != null);
        ListView list = main.findViewById(R.id.lv);
        // Two rows: the team first, then the 资讯活动 news row.
        waitFor(() -> list.getAdapter().getCount() == 2 && "晨练舞队".equals(title(list, 0)) && "资讯活动".equals(title(list, 1)));

        // Delivers a text chat from the friend's chat id to the current user's chat id. The JSON
        // body carries the text and the sender's app id and nick.
        ChatHub.deliver(friendChat, UserPrefs.getInstance().getUserInfo().getMUserId(), null,
                "{\"newstype\":\"text\",\"body\":\"明天见\",\"user\":{\"uid\":\"" + friend + "\",\"nick\":\"舞友乙\"}}",
                null, null, "chat", null);
        // The chat becomes row 0, pushing the team to row 1.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("舞友乙", title(list, 0));
        assertEquals("明天见", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getText().toString());
        // Item 0 of the team's menu (the team is now row 1) pins it, moving it above the chat.
        menu(list, 1, 0);
        waitFor(() -> "晨练舞队".equals(title(list, 0)));
        // Item 1 of the chat's menu (the chat is now row 1) deletes it, leaving only the team and
        // news rows.
        menu(list, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 2 && "晨练舞队".equals(title(list, 0)));
    }
}
