/*
 * Walks the medal screen against the test backend. Registering earns one medal, and its detail
 * panel is compared with what the medal dialog API returns for id "1" rather than with fixed
 * numbers. Sharing to the dance circle is checked by reading the first circle post back through
 * the API. Sharing out first installs a QQ package in the shadow package manager, then taps the QQ
 * zone entry of the share popup and waits for the failure toast.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.MyMedalDialogEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMedalActivityTest {

    /**
     * Starts the backend once for the class.
     */
    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /**
     * The medal earned by registering is listed, its detail shows rank and holders, sharing it to the circle posts
     * it there, and sharing it out (QQ zone) shows the failure the ShareSDK stand-in reports.
     */
    @Test
    public void medalDetailAndShare() throws Exception {
        TestUtil.registerAndLogin("13700030003", "勋章迷");
        final MyMedalActivity medals = Robolectric.buildActivity(MyMedalActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) medals.findViewById(R.id.listView);
        // The registration medal is at adapter position 1; once its view holder exists the list
        // has loaded and been laid out.
        TestUtil.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("已达成 1", text(medals, R.id.tv_medal_count));
        assertEquals("新人报到", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_mdeal_name)).getText().toString());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        TestUtil.waitFor(() -> medals.findViewById(R.id.tv_user_count_text) != null && text(medals, R.id.tv_user_count_text).length() > 0);
        // Reads the same medal from the API so rank, holder count, description and link are
        // compared with the server's own values.
        MyMedalDialogEntity.MyMedalDialog medal = ((MyMedalDialogEntity) call(cb -> ApiManager.getInstance().getSecondaryProvider().getMedalDialog(cb, "1"))).res_data;
        assertEquals("新人报到获得者", text(medals, R.id.tv_user_count_text));
        assertEquals("第" + medal.ranking + "位", text(medals, R.id.tv_ranking));
        assertEquals("已有 " + medal.user_count + " 人获得", text(medals, R.id.tv_user_count));

        medals.findViewById(R.id.ll_dance_share).performClick();
        Intent shareIntent = shadowOf(medals).getNextStartedActivity();
        final ShareZhiBoVideoActivity share = Robolectric.buildActivity(ShareZhiBoVideoActivity.class, shareIntent).setup().get();
        assertEquals(medal.medal_describe, text(share, R.id.tv_title));
        ((EditText) share.findViewById(R.id.et_send_content)).setText("我拿到勋章啦");
        share.findViewById(R.id.btn_sendShare).performClick();
        // The share screen finishing marks the post as sent; the circle list is read only after
        // that.
        TestUtil.waitFor(share::isFinishing);

        // The first entry of the circle list, requested ten at a time, is taken to be the post
        // just made.
        DanceCircleItem item = ((DanceCircleEntity) call(cb -> ApiManager.getInstance().getGroupApi().getDanceCircleList(cb, 10, null))).res_data.list.get(0);
        assertEquals("我拿到勋章啦", item.content);
        assertEquals(medal.medal_describe, item.title);
        assertEquals(medal.web_url, item.dyna_para.url);

        // The shadow package manager reports QQ as installed from here on; this happens before the
        // share-out path is taken.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(medals.getPackageManager()).installPackage(qq);
        // Taps the medal again to show its detail panel before sharing out.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        TestUtil.settle();
        medals.findViewById(R.id.ll_other_share).performClick();
        // The share menu is a PopupWindow, reached through the application's shadow as the most
        // recent popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mitv_qzone).performClick();
        TestUtil.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
