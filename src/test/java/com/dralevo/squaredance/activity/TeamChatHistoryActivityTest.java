package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A team's chat history, opened as MyDanceTeamActivity opens it (extras im_group_id and group_creater). */
@RunWith(RobolectricTestRunner.class)
public class TeamChatHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The sent messages are listed with the team notices, a keyword search finds one of them (and a keyword with none shows no hits), and clearing empties the history. */
    @Test
    public void browseSearchClear() throws Exception {
        String[] t = Teams.team("13700130003", "13700130004");
        TeamChatActivity chat = Teams.chat(t);
        for (String text : new String[]{"早上好", "晚上练舞"}) {
            ((TextView) chat.findViewById(R.id.et_input_text)).setText(text);
            chat.findViewById(R.id.bt_send).performClick();
        }
        TestUtil.settle();
        TeamChatHistoryActivity h = Robolectric.buildActivity(TeamChatHistoryActivity.class,
                new Intent().putExtra("group_creater", t[2]).putExtra("im_group_id", t[1])).setup().get();
        ListView list = h.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4); // the team's creation and join notices, then the two texts
        assertEquals("1/1", ((Button) h.findViewById(R.id.tv_pager_show)).getText().toString());

        h.findViewById(R.id.rl_search).performClick();
        ChatMessageSearchActivity s = Robolectric.buildActivity(ChatMessageSearchActivity.class,
                shadowOf(h).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) s.findViewById(R.id.et_search)).setText("练舞");
        ListView found = s.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("晚上练舞", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.srtv_content)).getText().toString());
        // a keyword with no hits after one with hits shows the empty view, not the earlier hits
        ((EditText) s.findViewById(R.id.et_search)).setText("游泳");
        waitFor(() -> found.getAdapter().getCount() == 0 && s.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        ((EditText) s.findViewById(R.id.et_search)).setText("练舞");
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        h.findViewById(R.id.btnTitleRight).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("0/0", ((Button) h.findViewById(R.id.tv_pager_show)).getText().toString());
    }
}
