/*
 * Drives the profile-editing screens under Robolectric against the backend replacement. Each test
 * registers and logs in a fresh phone number through TestUtil, then works the screens as a user
 * would: it clicks a row, takes the intent that screen started, builds the next screen from it and
 * hands results back with receiveResult. The server's copy of the profile is fetched through me()
 * and compared with what the screens show. The @After logout clears each test's login before the
 * next test. choose and list find and tap a named row in the area picker's list.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.UserInfoListEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoActivityTest {

    @BeforeClass
    public static void start() {
        // Needed before any test, since registerAndLogin and me() talk to this server.
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        // Clears the login that registerAndLogin saved, so the next test starts logged out.
        MyApplication.getInstance().logout();
    }

    /** My profile (opened from the My tab): a new avatar is uploaded, the nickname and the area are changed, and the server has all three. */
    @Test
    public void editProfile() throws Exception {
        TestUtil.registerAndLogin("13700110061", "资料甲");
        // Reports external storage as mounted for the avatar steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<BaseInfoActivity> controller = Robolectric.buildActivity(BaseInfoActivity.class).setup();
        BaseInfoActivity info = controller.get();

        info.findViewById(R.id.rl_head).performClick();
        // The head row starts the image picker; its intent is kept so the result below can be
        // delivered as the answer to it.
        Intent picker = shadowOf(info).getNextStartedActivity();
        File png = new File(info.getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40x40 PNG in the app's files dir serves as the picked image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker as the image selector does: RESULT_OK, with the file path as the only
        // entry of the select_result string list.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png.getPath()))));
        // The avatar address stays empty until the upload's answer has updated the stored user
        // info, so a non-empty value means the upload finished.
        waitFor(() -> UserPrefs.getInstance().getUserInfo().getAvatarAddress().length() > 0);
        String avatar = UserPrefs.getInstance().getUserInfo().getAvatarAddress();
        // The part after the last '/' is the name the backend stored the file under; for example
        // ".../up/abc.png" gives "abc.png".
        assertNotNull(BackendServer.uploadedFile(avatar.substring(avatar.lastIndexOf('/') + 1)));

        info.findViewById(R.id.rl_nick_name).performClick();
        // The nickname editor is built from the intent the nickname row started, so it gets the
        // extras that row passes.
        NicknameEditActivity nick = Robolectric.buildActivity(NicknameEditActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("资料乙");
        nick.findViewById(R.id.btnTitleRight).performClick();
        // Waits for the editor to finish itself before moving on to the area step.
        waitFor(nick::isFinishing);

        info.findViewById(R.id.rl_area).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // Built from the intent the area row started; the same intent is used below to deliver the
        // picker's result.
        AreaInformationActivity area = Robolectric.buildActivity(AreaInformationActivity.class, pick).setup().get();
        choose(area, "北京市");
        // The second 北京市 is the city level, tapped in the list that the province tap loaded.
        choose(area, "北京市");
        choose(area, "朝阳区");
        // Copies the picker's result code and intent back to the profile screen as the answer to
        // the intent it started.
        shadowOf(info).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // Pausing and resuming makes the profile screen show the edited values that the two
        // assertions below read.
        controller.pause().resume();
        assertEquals("资料乙", ((TextView) info.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("北京市 朝阳区", ((TextView) info.findViewById(R.id.tv_area)).getText().toString());

        UserInfoListEntity.UserInfo me = me();
        assertEquals("资料乙", me.nick_name);
        // The server keeps the city as an id and the district by name.
        assertEquals("110100", me.city_id);
        assertEquals("朝阳区", me.district_name);
        // Compares the "/name" tail of both addresses; the server's address is the failure
        // message.
        assertTrue(me.avatar_address, me.avatar_address.endsWith(avatar.substring(avatar.lastIndexOf('/'))));
    }

    /** A nickname that is unchanged or empty is refused before anything is sent. */
    @Test
    public void nicknameRules() throws Exception {
        TestUtil.registerAndLogin("13700110062", "资料丙");
        // Opened without extras, the field holds the current nickname, so saving it untouched is
        // refused as unchanged.
        NicknameEditActivity nick = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
        nick.findViewById(R.id.btnTitleRight).performClick();
        assertEquals("两次昵称不能相同", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("  ");
        nick.findViewById(R.id.btnTitleRight).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server, which still has the registered nickname.
        assertEquals("资料丙", me().nick_name);
    }

    /** Taps the row with this name in the area list (province, then city, then district). */
    private static void choose(AreaInformationActivity area, String name) throws Exception {
        // The list has no id to look up, so it is found by walking the window's view tree.
        ListView list = list(area.getWindow().getDecorView());
        int[] row = {-1};
        waitFor(() -> {
            // Scans every row without stopping, so if two rows share the name the last one is
            // tapped.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    row[0] = i;
                }
            }
            // Waiting for a match also covers lists that fill in after the screen opens or after
            // the previous tap.
            return row[0] >= 0;
        });
        // The view is null and the id 0; the position alone picks the row.
        list.performItemClick(null, row[0], 0);
    }

    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Depth-first: the first ListView found wins. A view that is neither a ListView nor a
        // ViewGroup ends in null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static UserInfoListEntity.UserInfo me() throws Exception {
        // Asks the server for the logged-in user's info and takes the first entry of user_ids.
        return ((UserInfoListEntity) TestUtil.call(cb -> ApiManager.getInstance().getPrimaryProvider().requestUserInfo(cb))).res_data.user_ids.get(0);
    }
}
