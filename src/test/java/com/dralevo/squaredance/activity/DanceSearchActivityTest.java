/*
 * Tests the dance search screen, reached from the home screen's search bar, first through a hot
 * tag and then through typed text. The `names` helper inflates every adapter position and reads
 * its name, so it reflects the adapter's full contents rather than the rows laid out on screen.
 * Results are compared as ordered lists, so both the set of videos and their order are checked.
 * The backend starts once per class; no login is used.
 */
package com.dralevo.squaredance.activity;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DanceSearchActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Home's search bar opens the search; a hot tag finds the videos named or taught under it, free text its own. */
    @Test
    public void searchByTagAndText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_search_bar).performClick();
        // The intent that the home screen's click would start is used to build the search screen.
        DanceSearchActivity search = Robolectric.buildActivity(DanceSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The tag layout is looked up again after waiting, because it may appear only once hot
        // tags have loaded.
        waitFor(() -> search.findViewById(R.id.tagflowlayout) != null);
        ViewGroup tags = search.findViewById(R.id.tagflowlayout);
        GridView grid = search.findViewById(R.id.gridView);
        // Clicks every tag whose text matches; if none matches, the grid never fills and the wait
        // below does not succeed.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("水兵舞".equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        // The expected list includes a video not named after the tag, showing that matches come
        // from the teaching team as well as the title.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // 藏族舞 is danced by 天河水兵舞队
        assertEquals(Arrays.asList("藏族舞 草原之夜", "水兵舞基本步"), names(grid));

        ((EditText) search.findViewById(R.id.et_search)).setText("小苹果");
        // Typing alone triggers the search; the wait holds until the grid has exactly the one text
        // match, so the tag results must be replaced.
        waitFor(() -> names(grid).equals(Arrays.asList("小苹果 完整版")));
    }
}
