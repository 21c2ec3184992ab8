package com.dralevo.squaredance;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.backend.BackendServer;
import com.dralevo.squaredance.api2.AccountApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: run the main looper until background work (Volley, AsyncTask, uploads) has posted its results, call
 * the app's API classes synchronously, and register + log in a user on the backend replacement as the app does.
 */
public final class TestUtil {

    private TestUtil() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the main looper for a while, for work with no result to wait for. */
    public static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public interface Request {
        void send(ResultCallback callback);
    }

    /** Sends one request through the app's API classes and returns the parsed answer (or the failure text). */
    public static Object call(Request request) throws Exception {
        final Object[] result = new Object[1];
        request.send(new ResultCallback() {
            @Override
            public void onSuccess(int requestType, String response, Object mData) {
                if (result[0] == null) {
                    result[0] = mData;
                }
            }

            @Override
            public void onFailure(int requestType, String error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Starts the backend replacement (once per JVM); call from @BeforeClass. */
    public static String startBackend() {
        return BackendServer.start();
    }

    /**
     * Registers a new user with this phone (SMS code, account/reg) and logs in as the login screen does
     * (account/login, then MyApplication.saveLoginInfo). Returns the login answer's res_data user_id.
     */
    public static String registerAndLogin(final String phone, final String nick) throws Exception {
        final AccountApi account = (AccountApi) ApiManager.getInstance().getPrimaryProvider();
        call(cb -> account.getCheckCode(cb, phone, "1"));
        final String code = BackendServer.lastSmsCode(phone);
        MapEntity reg = (MapEntity) call(cb -> account.register(cb, code, phone, "secret1", "dev-" + phone, nick, null, null, "", "", ""));
        assertTrue(reg.msg, reg.isSuccess());
        MapEntity login = (MapEntity) call(cb -> account.loginByPhone(cb, phone, "secret1", "1"));
        assertTrue(login.msg, login.isSuccess());
        MyApplication.getInstance().saveLoginInfo(login.res_data);
        return login.res_data.get("user_id");
    }

    /** A logged-out main screen: Home's search bar, login bar and list are on screen, the tab bar is not. */
    public static boolean homeShownLoggedOut(MainActivity main) {
        return main.findViewById(R.id.ll_search_bar).isShown() && main.findViewById(R.id.ll_login).isShown()
                && main.findViewById(R.id.recyclerView).isShown() && !main.tabHost.isShown();
    }

    /** Opens the main screen's message tab, waits for the conversation row titled so and taps it; answers what it starts. */
    public static Intent openMessageRow(String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(1);
        waitFor(() -> main.findViewById(R.id.lv) != null);
        ListView list = main.findViewById(R.id.lv);
        int[] row = {-1};
        waitFor(() -> {
            for (row[0] = list.getAdapter().getCount() - 1; row[0] >= 0; row[0]--) {
                TextView shown = list.getAdapter().getView(row[0], null, list).findViewById(R.id.tv_title);
                if (shown != null && title.equals(shown.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(null, row[0], row[0]);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Puts rows where the phone keeps them: every query to this content authority (media, SMS) answers with these rows. */
    public static void phoneRows(String authority, final MatrixCursor rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }
}
