/*
 * Drives MainActivity's circle tab against the test backend. Each test seeds posts or comments
 * through Circles or the group API, opens the tab with circle(), then acts on RecyclerView rows
 * and checks both the rows and what the server stored. Rows are addressed by flat adapter
 * position: 1 is the first post under the header, and that post's comments follow it, so 2 is its
 * first comment. Every UI step is followed by a wait because server replies arrive asynchronously.
 * Each test uses its own user and logs out afterwards.
 */
package com.dralevo.squaredance.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.GroupApi2;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.view.faceview.FaceEditText;
import com.dralevo.view.photoview.ViewPagerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dance-circle tab: a post's row, liking, commenting, replying and deleting from the list; its pictures full screen. */
@RunWith(RobolectricTestRunner.class)
public class DanceCircleFragmentTest {
    /**
     * Used only to seed data and read back what the UI stored, never to drive the screen.
     */
    private final GroupApi2 group = ApiManager.getInstance().getGroupApi();

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** Opens the circle tab and waits for its first post row (flat position 1, under the header). */
    private static RecyclerView circle(String firstText) throws Exception {
        // Tab 2 is the circle tab. Its recycler_view exists only once the tab's content is
        // created, hence the first wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(2);
        waitFor(() -> main.findViewById(R.id.recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waiting on the post's text, not only on the row, makes sure the list shows the freshly
        // published post rather than an earlier or empty state.
        waitFor(() -> row(list, 1) != null && firstText.equals(text(row(list, 1), R.id.srtv_content)));
        return list;
    }

    private static View row(RecyclerView list, int flat) {
        // Null while the row is not laid out, so callers can poll until it appears.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(flat);
        return h == null ? null : h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void send(View list, String text) {
        // The reply bar is found from the root view, so it is found whether the list sits in the
        // circle tab or in the detail screen.
        View bar = list.getRootView();
        ((FaceEditText) bar.findViewById(R.id.face_edit_text)).getEditText().setText(text);
        bar.findViewById(R.id.btn_reply_submit).performClick();
    }

    /** My post shows in the circle tab; I like it and comment on it from its row, and both are stored. */
    @Test
    public void likeAndComment() throws Exception {
        String me = registerAndLogin("13700090001", "圈友甲");
        String id = Circles.publish("今天跳了新舞");
        RecyclerView list = circle("今天跳了新舞");
        // Once liked, the button reads 取消, which is how the test sees the server's answer.
        row(list, 1).findViewById(R.id.tv_like).performClick();
        waitFor(() -> "取消".equals(text(row(list, 1), R.id.tv_like)));
        row(list, 1).findViewById(R.id.tv_comment).performClick();
        send(list, "好看");
        // The comment row appears at position 2, right below the post, rendered as nick: text.
        waitFor(() -> row(list, 2) != null && "圈友甲: 好看".equals(text(row(list, 2), R.id.commentTv)));
        DanceCircleItem stored = Circles.detail(id);
        assertEquals(me, stored.like_list.get(0).user_id);
        assertEquals("好看", stored.comm_list.get(0).content);
    }

    /** A like toggled twice ends unliked, on the row and on the server. */
    @Test
    public void likeTwiceEndsUnliked() throws Exception {
        registerAndLogin("13700090002", "圈友乙");
        String id = Circles.publish("点两次赞");
        RecyclerView list = circle("点两次赞");
        row(list, 1).findViewById(R.id.tv_like).performClick();
        waitFor(() -> "取消".equals(text(row(list, 1), R.id.tv_like)));
        row(list, 1).findViewById(R.id.tv_like).performClick();
        waitFor(() -> "点赞".equals(text(row(list, 1), R.id.tv_like)));
        assertTrue(Circles.detail(id).like_list.isEmpty());
    }

    /** Tapping another user's comment replies to that user: the reply is stored with them as its target. */
    @Test
    public void replyToComment() throws Exception {
        registerAndLogin("13700090003", "圈主丙");
        String id = Circles.publish("欢迎评论");
        String friend = registerAndLogin("13700090004", "评论丁");
        // Runs while the friend is logged in, so the comment is theirs. It uses the same arguments
        // that deleteCommentAndPost uses to seed a comment.
        call(cb -> group.addComment(cb, "不错", "2", id, null));
        // Logs the post owner back in, so tapping the friend's comment starts a reply to the
        // friend.
        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, "13700090003", "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        RecyclerView list = circle("欢迎评论");
        row(list, 2).findViewById(R.id.commentTv).performClick();
        send(list, "谢谢");
        // The reply sits below the friend's comment, rendered as owner 回复 friend: text. On the
        // server it is the second comment, index 1, with the friend as its target.
        waitFor(() -> row(list, 3) != null && "圈主丙 回复 评论丁: 谢谢".equals(text(row(list, 3), R.id.commentTv)));
        assertEquals(friend, Circles.detail(id).comm_list.get(1).to_user_id);
    }

    /** My own comment is deleted through its menu and my post through the confirmation; both leave list and server. */
    @Test
    public void deleteCommentAndPost() throws Exception {
        registerAndLogin("13700090005", "圈友戊");
        String id = Circles.publish("马上删除");
        call(cb -> group.addComment(cb, "草稿", "2", id, null));
        RecyclerView list = circle("马上删除");
        waitFor(() -> row(list, 2) != null);
        // Tapping my own comment opens a menu dialog instead of a reply; item 1 of that menu
        // deletes the comment.
        row(list, 2).findViewById(R.id.commentTv).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        menu.performItemClick(null, 1, 1);
        // A count of 2 is the header plus the post, so the comment row is gone.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(Circles.detail(id).comm_list.isEmpty());

        // Deleting my post asks for confirmation, and the positive button confirms it.
        row(list, 1).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Only the header remains. The detail lookup for the deleted id must then answer code
        // 1029.
        assertEquals("1029", ((BaseEntity) call(cb -> group.getCircleDetail(cb, id))).code);
    }
    /** Tapping a post's second picture opens the pictures full screen at that picture; a tap on the picture closes it. */
    @Test
    public void picturesFullScreen() throws Exception {
        registerAndLogin("13700090006", "晒图己");
        // Passes the pictures as relative paths already on the server, so the test needs no
        // upload.
        call(cb -> group.publishDynamic(cb, "两张照片", null, 1, Arrays.asList("images/c7a.png", "images/c7b.png")));
        RecyclerView list = circle("两张照片");
        ViewGroup pictures = row(list, 1).findViewById(R.id.multiImageView);
        // The picture grid fills asynchronously. Its first child becomes a LinearLayout row of
        // pictures, and child 1 of that row is the second picture.
        waitFor(() -> pictures.getChildAt(0) instanceof LinearLayout);
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(1).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The viewer intent carries every path; index 1 must be the tapped second picture.
        assertTrue(intent.getStringArrayListExtra("paths").get(1).endsWith("files/images/c7b.png"));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // The viewer opens at index 1, and its counter is one-based: 2/2.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }
    /** The circle loads 10 posts a page: scrolling to the load-more row at the end brings the 11th, the oldest. */
    @Test
    public void loadMore() throws Exception {
        registerAndLogin("13700090007", "多帖庚");
        // Eleven posts, one more than a page of 10. 第11条 is the newest, so it is the first row.
        for (int i = 1; i <= 11; i++) {
            String text = "第" + i + "条";
            call(cb -> group.publishDynamic(cb, text, null, 1, null));
        }
        RecyclerView list = circle("第11条");
        // Position 0 is the header and 1 to 10 are the first page, so 11 is the load-more row.
        // Scrolling to it brings the 11th post into that position.
        list.scrollToPosition(11);
        waitFor(() -> row(list, 11) != null && row(list, 11).findViewById(R.id.srtv_content) != null);
        assertEquals("第1条", text(row(list, 11), R.id.srtv_content));
        // 12 is the header plus all 11 posts.
        assertEquals(12, list.getAdapter().getItemCount());
    }
    /** A comment made in the post's detail screen shows under the post in the circle once the detail screen closes. */
    @Test
    public void detailCommentReachesCircle() throws Exception {
        registerAndLogin("13700090008", "圈友辛");
        String id = Circles.publish("详情里评论");
        RecyclerView list = circle("详情里评论");
        // Opens the detail screen while the main activity is still alive, so the circle tab can
        // react when the detail screen closes.
        ActivityController<CircleDetailActivity> detail = Robolectric.buildActivity(CircleDetailActivity.class, new Intent().putExtra("dynamic_id", id)).setup();
        ListView post = detail.get().findViewById(R.id.listview);
        // The detail list has one child, the post itself.
        waitFor(() -> post.getChildCount() == 1);
        post.getChildAt(0).findViewById(R.id.tv_comment).performClick();
        send(post, "来自详情");
        // Waits for the detail screen's dataChanged flag before closing it, so the comment is
        // stored first.
        waitFor(() -> detail.get().dataChanged);
        // Takes the detail screen through pause, stop and destroy, the close that the circle tab
        // then reacts to.
        detail.pause().stop().destroy();
        waitFor(() -> row(list, 2) != null && "圈友辛: 来自详情".equals(text(row(list, 2), R.id.commentTv)));
    }
}
