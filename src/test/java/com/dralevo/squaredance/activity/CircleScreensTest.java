/*
 * Drives the circle's screens under Robolectric against the backend replacement, mostly with two
 * users. The first registers and publishes a post through Circles. The second then registers,
 * which logs it in instead, and opens a screen from an intent carrying the extras the app's
 * calling screens pass. Results are checked on screen, by waiting for lists and labels to fill in,
 * and on the server through Circles.detail or the stored notices read through CircleMessageDao.
 * Logins are saved in MyApplication, so each test's last login is cleared afterwards; login()
 * switches back to an existing user without registering again.
 */
package com.dralevo.squaredance.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.MoreLikesListActivity;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.Circles;
import com.dralevo.squaredance.api2.GroupApi2;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.view.faceview.FaceEditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.time.Duration;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The circle's own screens: a post's detail, circle notices, a user's profile card and circle, likers. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
    /**
     * The group API, used for direct like calls that skip the screens.
     */
    private final GroupApi2 group = ApiManager.getInstance().getGroupApi();

    @BeforeClass
    public static void backend() {
        // Every test needs this server for registering, publishing and reading posts.
        startBackend();
    }

    @After
    public void logout() {
        // Clears the last login of the test, so the next test starts logged out.
        MyApplication.getInstance().logout();
    }

    private static void login(String phone) throws Exception {
        // Uses "secret1", the password registerAndLogin gives every account, and saves the answer
        // as the login screen does.
        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, phone, "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
    }

    /** The stored circle notices, unread or read (CircleMessageDao). */
    private static long notices(boolean unread) throws Exception {
        // -1 means the DAO's callback has not run yet; the wait below ends once it has stored a
        // count of zero or more.
        long[] n = {-1};
        if (unread) {
            // The counts come through a callback rather than a return value, hence the one-element
            // array.
            CircleMessageDao.countUnread(v -> n[0] = v);
        } else {
            CircleMessageDao.countRead(v -> n[0] = v);
        }
        waitFor(() -> n[0] >= 0);
        return n[0];
    }

    private static String text(View v, int id) {
        // The id must name a TextView inside v, or the cast fails.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The detail screen as the circle and the notices open it, once the post is shown. */
    private static CircleDetailActivity openDetail(String id) throws Exception {
        // The post is chosen by the dynamic_id extra alone.
        CircleDetailActivity screen = Robolectric.buildActivity(CircleDetailActivity.class, new Intent().putExtra("dynamic_id", id)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // Once loaded, the list's single child is the post's row; its comments sit in a nested
        // list inside that row.
        waitFor(() -> list.getChildCount() == 1);
        return screen;
    }

    /** Another user's post opened by its id shows its text; my comment is listed under it and stored. */
    @Test
    public void commentInDetail() throws Exception {
        registerAndLogin("13700090021", "楼主甲");
        String id = Circles.publish("周末广场比赛");
        String me = registerAndLogin("13700090022", "路人乙");
        CircleDetailActivity screen = openDetail(id);
        ListView list = screen.findViewById(R.id.listview);
        assertEquals("周末广场比赛", text(list.getChildAt(0), R.id.srtv_content));
        // Tapping comment opens the reply box; the text goes into the EditText inside
        // FaceEditText.
        list.getChildAt(0).findViewById(R.id.tv_comment).performClick();
        ((FaceEditText) screen.findViewById(R.id.face_edit_text)).getEditText().setText("一定去");
        screen.findViewById(R.id.btn_reply_submit).performClick();
        ListView comments = list.getChildAt(0).findViewById(R.id.commentList);
        // The comment first shows in the row's nested list; the server copy is checked afterwards.
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // The author must be the second user, whose id registerAndLogin returned.
        assertEquals(me, Circles.detail(id).comm_list.get(0).user_id);
        assertEquals("一定去", Circles.detail(id).comm_list.get(0).content);
    }

    /**
     * A like given in the detail screen reaches the author as a circle notice; the author's circle tab shows the
     * banner, which opens the notices; opening marks them read and 清空 clears them.
     */
    @Test
    public void circleNotices() throws Exception {
        registerAndLogin("13700090023", "楼主丙");
        String id = Circles.publish("新学的扇子舞");
        registerAndLogin("13700090024", "点赞丁");
        CircleDetailActivity detail = openDetail(id);
        ListView list = detail.findViewById(R.id.listview);
        list.getChildAt(0).findViewById(R.id.tv_like).performClick();
        // The label switching to 已赞 shows the like was accepted.
        waitFor(() -> "已赞".equals(text(list.getChildAt(0), R.id.tv_like)));
        // Logs the liker out before the author logs back in, so the notice is counted for the
        // author.
        MyApplication.getInstance().logout();

        login("13700090023");
        // Waits until exactly one unread notice is stored for the author before opening any
        // screen.
        waitFor(() -> notices(true) == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(2);
        // Checks that the banner view exists before reading it, and that its text counts one
        // message.
        waitFor(() -> main.findViewById(R.id.tv_toast) != null && "收到1条信息，点击查看".equals(text(main.findViewById(R.id.ll_toast), R.id.tv_toast)));
        main.findViewById(R.id.ll_toast).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CircleMessageActivity screen = Robolectric.buildActivity(CircleMessageActivity.class, next).setup().get();
        ListView rows = screen.findViewById(R.id.listview);
        // the list is handed to the screen by a message delayed 10 ms
        waitFor(() -> {
            // Advances the main looper's clock by 10 ms on each pass so the delayed message
            // becomes due; idle() alone runs only messages already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return rows.getAdapter().getCount() == 1;
        });
        // The row is built straight from the adapter with no recycled view, so the check does not
        // depend on the list's layout.
        assertEquals("点赞丁", text(rows.getAdapter().getView(0, null, rows), R.id.tv_nickname));
        // Opening the notices screen marks them read, so the unread count drops to zero.
        waitFor(() -> notices(true) == 0);
        screen.findViewById(R.id.btnTitleRight).performClick();
        // The title's right button (清空) asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // After clearing, no read notices remain either.
        assertEquals(0, notices(false));
    }
    /** A member's profile card, opened as the chat screens open it, shows their nickname; 舞友圈动态 opens their circle. */
    @Test
    public void profileCardAndCircle() throws Exception {
        String friend = registerAndLogin("13700090025", "舞友戊");
        Circles.publish("戊的第一条动态");
        registerAndLogin("13700090026", "访客己");
        PersonalInfoActivity card = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent().putExtra("user_id", friend).putExtra("isFromChat", false)).setup().get();
        waitFor(() -> "舞友戊".equals(((TextView) card.findViewById(R.id.tv_nickname)).getText().toString()));
        card.findViewById(R.id.tv_jump_state).performClick();
        UserCircle2Activity circle = Robolectric.buildActivity(UserCircle2Activity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            RecyclerView list = circle.findViewById(R.id.recycler_view);
            // The list may not exist yet, hence the null check; the post is expected at adapter
            // position 1, not 0.
            RecyclerView.ViewHolder post = list == null ? null : list.findViewHolderForAdapterPosition(1);
            return post != null && "戊的第一条动态".equals(text(post.itemView, R.id.srtv_content));
        });
        assertEquals("舞友戊", ((TextView) circle.findViewById(R.id.btnTitleCenter)).getText().toString());
    }

    /** The likers list, opened with a post's likes as the detail screen sends them, counts and names them; a row opens that liker's circle. */
    @Test
    public void likers() throws Exception {
        registerAndLogin("13700090027", "楼主庚");
        String id = Circles.publish("求点赞");
        String first = registerAndLogin("13700090028", "赞友辛");
        // Each of two users likes the post once through the API, so the like list holds two
        // entries, the first liker first.
        call(cb -> group.likeDynamic(cb, id, "2", 1));
        registerAndLogin("13700090029", "赞友壬");
        call(cb -> group.likeDynamic(cb, id, "2", 1));
        MoreLikesListActivity screen = Robolectric.buildActivity(MoreLikesListActivity.class,
                new Intent().putExtra("likeDatas", (Serializable) Circles.detail(id).like_list)).setup().get();
        assertEquals("2人点赞", ((TextView) screen.findViewById(R.id.btnTitleCenter)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.listView);
        // Waits for both likers' rows to be laid out.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("赞友辛", text(list.getChildAt(0), R.id.tv_name));
        list.getChildAt(0).findViewById(R.id.rl_view).performClick();
        // Tapping a row starts a screen carrying that liker's user_id.
        assertEquals(first, shadowOf(screen).getNextStartedActivity().getStringExtra("user_id"));
    }
    /** The older single-user circle, opened as CircleAdapter opens it, lists that user's posts under their name. */
    @Test
    public void olderUserCircle() throws Exception {
        String friend = registerAndLogin("13700090030", "舞友癸");
        Circles.publish("癸的动态");
        registerAndLogin("13700090031", "访客子");
        UserCircleActivity screen = Robolectric.buildActivity(UserCircleActivity.class,
                new Intent().putExtra("user_id", friend).putExtra("nickname", "舞友癸")).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // Child 0 shows the nickname (checked below), so the first post is child 1.
        waitFor(() -> list.getChildCount() > 1 && "癸的动态".equals(text(list.getChildAt(1), R.id.srtv_content)));
        assertEquals("舞友癸", text(list.getChildAt(0), R.id.tv_nick));
    }
}
