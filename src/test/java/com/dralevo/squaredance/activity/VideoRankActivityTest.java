package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.Button;

import com.dralevo.squaredance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;

/**
 * Hot-video ranking: nothing in the program starts VideoRankActivity, so it is started with an explicit intent.
 * The screen is a grid of twenty rank cells under a search bar header, titled "热门视频".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRankActivityTest {

    /** The ranking screen shows its title and the search bar header over twenty rank cells. */
    @Test
    public void showsRankingGrid() {
        VideoRankActivity a = Robolectric.buildActivity(VideoRankActivity.class, new Intent()).setup().get();
        assertEquals("热门视频", ((Button) a.findViewById(R.id.btnTitleCenter)).getText().toString());
        GridViewWithHeaderAndFooter grid = a.findViewById(R.id.phgridview);
        assertEquals(1, grid.getHeaderViewCount());
        assertEquals(20, grid.getAdapter().getCount() - grid.getHeaderViewCount() * grid.getNumColumns());
    }
}
