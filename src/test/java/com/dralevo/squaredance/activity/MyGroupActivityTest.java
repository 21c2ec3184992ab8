/*
 * Creates a team as a new user through the API and opens the team grid with an empty intent. It
 * waits for the one team to load, checks its name, then taps it. The started intent must target
 * UploadVideoActivity and carry the group id that the create call returned. The backend is started
 * once for the class, and each test ends logged out.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My teams in a grid, opened as util/MoreMenuPopup's "my videos" item opens it (a plain intent, no extras). */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {

    @BeforeClass
    public static void backend() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /** The creator sees the team in the grid; tapping it opens the team's upload management. */
    @Test
    public void creatorOpensUploads() throws Exception {
        registerAndLogin("13700130001", "网格队长");
        // The create response carries the new group_id in res_data, which is later compared with
        // the intent extra.
        MapEntity team = (MapEntity) call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "网格舞队", "groupdesc", ""));
        MyGroupActivity a = Robolectric.buildActivity(MyGroupActivity.class, new Intent()).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Calling getView with a null convertView builds a fresh row, so its name can be read
        // without the grid laying it out.
        assertEquals("网格舞队", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());

        // Passing a null view with position 0 is enough to run the grid's item-click listener for
        // the only team.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(team.res_data.get("group_id"), next.getStringExtra("group_id"));
    }
}
