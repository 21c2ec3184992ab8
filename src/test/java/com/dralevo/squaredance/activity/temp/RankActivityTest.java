package com.dralevo.squaredance.activity.temp;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.registerAndLogin;
import static com.dralevo.squaredance.TestUtil.startBackend;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so whole rankings are laid out. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What a tab of the ranking shows. */
    private static List<String> tab(RankActivity rank, Class<? extends Fragment> type) {
        List<String> out = new ArrayList<>();
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                texts(f.getView(), out);
            }
        }
        return out;
    }

    /**
     * Home's 热门 entry opens the rankings on the team tab, which tells a dancer with no team 未上榜 (under the fan's team) and leads to
     * how to get on it; the star tab lists a dancer with a fan beside the coaches and shows the dancer's own place, the video tab the most played first.
     */
    @Test
    public void rankings() throws Exception {
        String star = registerAndLogin("13700060003", "榜上舞星");
        registerAndLogin("13700060004", "舞星粉丝");
        call(cb -> ApiManager.getInstance().getLiveApi().addAttention(cb, star));
        call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "粉丝舞队", "", ""));
        MapEntity login = (MapEntity) call(cb -> ((AccountApi) ApiManager.getInstance().getPrimaryProvider()).loginByPhone(cb, "13700060003", "secret1", "1"));
        MyApplication.getInstance().saveLoginInfo(login.res_data);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        waitFor(() -> home.findViewHolderForAdapterPosition(0) != null);
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mitv_hot).performClick();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> tab(rank, RankDanceFragment.class).contains("未上榜"));
        assertTrue(tab(rank, RankDanceFragment.class).containsAll(List.of("朝阳快乐舞队", "天河水兵舞队")));
        rank.findViewById(R.id.btn_operate).performClick();
        assertEquals(WebBannerActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());

        rank.findViewById(R.id.ll_star_rank).performClick();
        waitFor(() -> tab(rank, RankStarFragment.class).containsAll(List.of("王老师", "李教练", "榜上舞星")));
        // the logged-in dancer's own place shows in the star tab's bottom bar
        waitFor(() -> rank.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RankStarFragment
                && f.getView().findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE));
        rank.findViewById(R.id.ll_video_rank).performClick();
        waitFor(() -> tab(rank, RankVideoFragment.class).contains("最炫民族风 分解教学"));
        MyApplication.getInstance().logout();
    }
}
