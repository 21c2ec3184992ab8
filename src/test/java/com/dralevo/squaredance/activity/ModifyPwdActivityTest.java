package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** A9: change the login password (from the settings screen): a mismatch and a wrong old password are refused, then the new one logs in. */
    @Test
    public void changeLoginPassword() throws Exception {
        TestUtil.registerAndLogin("13700050009", "改密丁");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent().putExtra("type", 1)).setup().get();
        submit(screen, "secret1", "newpass9", "newpass8");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret2", "newpass9", "newpass9");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(screen, "secret1", "newpass9", "newpass9");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        MapEntity login = (MapEntity) call(cb -> ApiManager.getInstance().getPrimaryProvider().loginByPhone(cb, "13700050009", "newpass9", "1"));
        assertTrue(login.isSuccess());
        MyApplication.getInstance().logout();
    }

    private static void submit(ModifyPwdActivity screen, String old, String neu, String again) {
        ((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_pwd_new)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_pwd_sure)).setText(again);
        screen.findViewById(R.id.btn_submit).performClick();
    }
}
