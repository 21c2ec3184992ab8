/*
 * Checks the news list that the message tab's news row opens, filled from a local backend that is
 * started once for the class. The outer list must hold two rows, and the first row holds one
 * article entry. Tapping that entry must start WebNewsActivity. Built from that intent, the page
 * activity must show the details title and load the article's URL.
 */
package com.dralevo.squaredance.message.news;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.activity.temp.WebNewsActivity;
import com.dralevo.squaredance.api.ApiConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /**
     * The chat pushes a news notice per article; the message tab's 资讯活动 row opens the news list from info/list
     * (newest article first); tapping an entry opens its page in WebNewsActivity.
     */
    @Test
    public void listAndOpenArticle() throws Exception {
        TestUtil.registerAndLogin("13700070021", "资讯舞友");
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, TestUtil.openMessageRow("资讯活动")).setup().get();
        final ListView list = (ListView) news.findViewById(R.id.listview);
        // Both conditions are needed: the adapter may already count two rows before they are laid
        // out, and getChildAt below works only on attached child views.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);

        View row = list.getChildAt(0);
        // Each row of the outer list holds its own ListView of article entries.
        ListView entries = (ListView) row.findViewById(R.id.list);
        assertEquals(1, entries.getAdapter().getCount());
        View entry = entries.getChildAt(0);
        assertEquals("名师直播预告", ((TextView) entry.findViewById(R.id.tv_synopsis)).getText().toString());
        // performItemClick calls the inner list's item-click listener as a tap on entry 0 would.
        entries.performItemClick(entry, 0, 0);

        // The started intent is read once, with no waiting, so the click must start the activity
        // before returning.
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), opened.getComponent().getClassName());
        WebNewsActivity web = Robolectric.buildActivity(WebNewsActivity.class, opened).setup().get();
        assertEquals("资讯详情", web.toolBar.getBtnTitleCenter().getText().toString());
        assertEquals(ApiConfig.mobileBaseUrl + "web/rank", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The test logs out itself, because this class has no @After cleanup.
        MyApplication.getInstance().logout();
    }
}
