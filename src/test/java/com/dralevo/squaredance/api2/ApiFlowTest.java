package com.dralevo.squaredance.api2;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.MapEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralevo.squaredance.TestUtil.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The API classes as the screens call them, against the backend replacement: register, log in, post a dynamic,
 * comment on it and read the circle list back.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiFlowTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void registerLoginPostCommentAndList() throws Exception {
        final AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        final GroupApi2 group = ApiManager.getInstance().getGroupApi();
        final String phone = "13912345678";

        call(cb -> account.getCheckCode(cb, phone, "1"));
        final String code = BackendServer.lastSmsCode(phone);
        MapEntity reg = (MapEntity) call(cb -> account.register(cb, code, phone, "secret1", "dev-1", "小红", null, null, "", "", ""));
        assertTrue(reg.msg, reg.isSuccess());

        BaseEntity wrong = (BaseEntity) call(cb -> account.loginByPhone(cb, phone, "nope", "1"));
        assertFalse(wrong.isSuccess());

        MapEntity login = (MapEntity) call(cb -> account.loginByPhone(cb, phone, "secret1", "1"));
        assertTrue(login.msg, login.isSuccess());
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        assertEquals(reg.res_data.get("user_id"), UserPrefs.getInstance().getUserInfo().getUserId());

        BaseEntity posted = (BaseEntity) call(cb -> group.publishDynamic(cb, "今天在公园跳舞", null, 0, null));
        assertTrue(posted.msg, posted.isSuccess());

        DanceCircleEntity list = (DanceCircleEntity) call(cb -> group.getDanceCircleList(cb, 10, null));
        final DanceCircleItem item = list.res_data.list.get(0);
        assertEquals("今天在公园跳舞", item.content);

        BaseEntity commented = (BaseEntity) call(cb -> group.addComment(cb, "跳得真好", "2", item.dynamic_id, null));
        assertTrue(commented.msg, commented.isSuccess());

        DanceCircleEntity after = (DanceCircleEntity) call(cb -> group.getDanceCircleList(cb, 10, null));
        assertEquals("跳得真好", after.res_data.list.get(0).comm_list.get(0).content);
        assertEquals("小红", after.res_data.list.get(0).comm_list.get(0).nickname);
    }
}
