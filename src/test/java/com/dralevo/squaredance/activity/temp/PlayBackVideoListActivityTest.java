/*
 * Creates and ends a live show through the live API as a newly registered dancer, then opens Home
 * and follows the playback plate's more link to the playback list. It checks the list's first row
 * (name and show title) and the toast shown on tapping it. The test logs out at its end.
 */
package com.dralevo.squaredance.activity.temp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.LiveApi;
import com.dralevo.squaredance.entity.CreateLiveEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so Home's playback plate is laid out. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class PlayBackVideoListActivityTest {

    /**
     * Starts the backend once for the class.
     */
    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /**
     * After a dancer's live show ends, Home's 直播回放 plate leads (更多) to its playback list, newest first, whose
     * items only tell that live is unavailable.
     */
    @Test
    public void playbackList() throws Exception {
        registerAndLogin("13700060005", "回放舞星");
        LiveApi live = ApiManager.getInstance().getLiveApi();
        // Opens a live room titled with the show name; the room id from the reply is needed to end
        // it.
        CreateLiveEntity room = (CreateLiveEntity) call(cb -> live.submitLiveInfo(cb, "", "晚间广场舞直播", "", "", "", ""));
        // Ends the show, which is what puts it into the playback lists the screens read.
        call(cb -> live.exitRoom(cb, room.res_data.live_room_id));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // The playback plate is the Home item at adapter position 2; its view holder appears only
        // after Home has loaded and laid it out.
        waitFor(() -> home.findViewHolderForAdapterPosition(2) != null);
        View plate = home.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("直播回放", ((TextView) plate.findViewById(R.id.tv_name_playBack)).getText().toString());
        plate.findViewById(R.id.tv_more_playBack).performClick();
        PlayBackVideoListActivity list = Robolectric.buildActivity(PlayBackVideoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Builds row 0 straight from the adapter rather than from the grid's children.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("回放舞星", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("晚间广场舞直播", ((TextView) first.findViewById(R.id.tv_teach_count)).getText().toString());
        grid.performItemClick(first, 0, 0);
        // Read right after the click, without waiting, so the toast is shown within the click
        // itself.
        assertEquals("直播功能暂未开放", ShadowToast.getTextOfLatestToast());
        // No @After logout in this class, so the test logs out here; a failed assertion above
        // skips it.
        MyApplication.getInstance().logout();
    }
}
