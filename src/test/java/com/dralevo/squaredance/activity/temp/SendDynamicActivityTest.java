/*
 * Drives the post-composing screen against the test backend, which starts once for the class. One
 * test feeds two generated PNGs back through the picker result and sends them with text, then
 * checks the stored post on the server. The other cancels the picker, sends nothing and checks
 * that the send is refused. Each test registers and logs in its own user, and the step after each
 * test logs out so the next one starts with no session.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.util.ImageUrlUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class, before any test registers a user.
        startBackend();
    }

    @After
    public void logout() {
        // Clears the session after each test; each test logs in its own user and would otherwise
        // inherit the previous one.
        MyApplication.getInstance().logout();
    }

    /** The screen opens the picker; two pictures come back, are uploaded, and the post with its text and both pictures is in my circle. */
    @Test
    public void postTextWithPictures() throws Exception {
        // Registers a fresh user who stays logged in. The screen posts as this user, and the
        // circle read at the end lists this user's posts.
        registerAndLogin("13700090011", "发圈甲");
        // setup() runs the lifecycle up to resumed. The screen launches the picker on its own
        // during that, and the next line captures that launch.
        SendDynamicActivity screen = Robolectric.buildActivity(SendDynamicActivity.class, new Intent()).setup().get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most 9 pictures; the 0 is only the fallback if the extra were
        // absent.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Writes real PNG files, 4x4 and then 8x4 pixels, under the app's files dir, so the
            // upload gets readable images of different sizes.
            File png = new File(screen.getFilesDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(4 * i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(png.getPath());
        }
        // Answers the picker as if both files were chosen; select_result is the key that carries
        // the chosen paths.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Three cells: the two picked pictures plus one extra cell shown after them.
        assertEquals(3, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.et_description)).setText("晨练打卡");
        // waitFor polls until the screen finishes, and the test takes that as the end of the send.
        screen.findViewById(R.id.btnTitleRight).performClick();
        waitFor(screen::isFinishing);

        // Reads the circle through the API rather than the screen. This user has no other post, so
        // get(0) is the one just sent.
        DanceCircleItem post = ((DanceCircleEntity) call(cb -> ApiManager.getInstance().getGroupApi().getDanceCircleList(cb, 10, null))).res_data.list.get(0);
        assertEquals("晨练打卡", post.content);
        assertEquals(2, post.pic_list.size());
        // Drops any query from the stored URL, then cuts at images/ to get the relative path the
        // backend filed the upload under. For example, a URL ending in files/images/a.png?t=1
        // becomes images/a.png.
        String url = ImageUrlUtils.stripQuery(post.pic_list.get(1));
        assertNotNull(BackendServer.uploadedFile(url.substring(url.indexOf("images/"))));
    }
    /** With no picture picked and no text, 发送 is refused and nothing is posted. */
    @Test
    public void emptyPostIsRefused() throws Exception {
        registerAndLogin("13700090012", "发圈乙");
        SendDynamicActivity screen = Robolectric.buildActivity(SendDynamicActivity.class, new Intent()).setup().get();
        // Cancels the picker with no data, so the grid holds no pictures.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btnTitleRight).performClick();
        // The refusal shows only as a toast. The screen stays open, and the circle read below
        // proves nothing reached the server.
        assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(((DanceCircleEntity) call(cb -> ApiManager.getInstance().getGroupApi().getDanceCircleList(cb, 10, null))).res_data.list.isEmpty());
    }
}
