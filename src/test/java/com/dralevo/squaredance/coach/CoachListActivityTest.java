/*
 * Robolectric tests of the coach list, the city picker and coach search against the TestUtil
 * backend. openInGuangzhou installs a fake location fix on LocationClient before CoachListActivity
 * starts, so the list opens on that city; @After clears the fix. A city change starts with a click
 * on the location label. The result then comes either from a real CitySelectActivity, fed back
 * with receiveResult, or from a hand-built result intent. The tests read the first row of a
 * RecyclerView through name() and wait on it with waitFor.
 */
package com.dralevo.squaredance.coach;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachListActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void noFix() {
        // Clears the fix so a later test does not start with this location.
        LocationClient.setTestLocation(null);
    }

    /** The coach list opens on the located city, the city picker switches it to Beijing, and the search finds a coach by name. */
    @Test
    public void findCoach() throws Exception {
        CoachListActivity list = openInGuangzhou();
        RecyclerView coaches = list.findViewById(R.id.recyclerView);
        assertEquals("广州市", ((TextView) list.findViewById(R.id.tv_location)).getText().toString());
        // The row's location shows the coach's district within the located city.
        assertEquals("天河区", ((TextView) coaches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_location)).getText().toString());

        list.findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        // The picker is built from the intent the list started, as the system would launch it.
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
        // Lets the picker finish loading its city data before the query is typed.
        TestUtil.settle();
        ((EditText) cities.findViewById(R.id.tv_input)).setText("bei");
        ListView found = cities.findViewById(R.id.list_serch);
        // Typing "bei" must narrow the search results to exactly one city.
        waitFor(() -> found.getAdapter().getCount() == 1);
        // Choosing the row sets the picker's result code and result intent.
        found.performItemClick(null, 0, 0);
        // Hands the picker's result back to the list against the original request intent,
        // completing the round trip.
        shadowOf(list).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The list reloads asynchronously, so the test waits for Beijing's only coach.
        waitFor(() -> "王老师".equals(name(coaches)));
        assertEquals(1, coaches.getAdapter().getItemCount());
        assertEquals("北京市", ((TextView) list.findViewById(R.id.tv_location)).getText().toString());

        list.findViewById(R.id.view_search).performClick();
        CoachSearchActivity search = Robolectric.buildActivity(CoachSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.tv_input);
        input.setText("李");
        // The Enter key submits the search; setText alone does not.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitFor(() -> "李教练".equals(name(results)));
    }

    /** A city without coaches (Shenzhen) recommends the coaches of other cities under a notice, the nearest first. */
    @Test
    public void cityWithoutCoaches() throws Exception {
        CoachListActivity list = openInGuangzhou();
        list.findViewById(R.id.tv_location).performClick();
        // A result built by hand with the extras the picker returns (cityCode and name) stands in
        // for a picker session.
        Intent city = new Intent().putExtra("cityCode", "440300").putExtra("name", "深圳市");
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, city);
        RecyclerView coaches = list.findViewById(R.id.recyclerView);
        // the Guangzhou list may still be showing: wait for the answer about the new city
        waitFor(() -> coaches.getAdapter().getItemCount() == 2 && "李教练".equals(name(coaches))
                && coaches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_head).getVisibility() == View.VISIBLE);
        // The notice sits in the first row's tv_head, which is made visible only when another
        // city's coaches are recommended.
        TextView head = coaches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_head);
        assertEquals("该城市暂无教练，为您推荐附近城市的教练", head.getText().toString());
        // Recommended rows show city plus district, unlike the single district shown for the
        // located city.
        assertEquals("广州市天河区", ((TextView) coaches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_location)).getText().toString());
    }

    /** Opens the coach list with a location fix in Guangzhou's Tianhe district and waits for its coach. */
    private static CoachListActivity openInGuangzhou() throws Exception {
        BDLocation fix = new BDLocation();
        fix.setLatitude(23.13);
        fix.setLongitude(113.33);
        fix.setProvince("广东省");
        fix.setCity("广州市");
        fix.setDistrict("天河区");
        // Every later LocationClient request returns this fix until noFix clears it.
        LocationClient.setTestLocation(fix);
        CoachListActivity list = Robolectric.buildActivity(CoachListActivity.class).setup().get();
        // Returns only once Guangzhou's coach is in the first row.
        waitFor(() -> "李教练".equals(name(list.findViewById(R.id.recyclerView))));
        return list;
    }

    private static String name(RecyclerView list) {
        // Row 0 has no holder until the adapter has data and the list is laid out, so null keeps
        // waitFor polling.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString();
    }
}
