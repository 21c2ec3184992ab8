/*
 * Tests HttpManager against a local com.sun HttpServer that records each request body into
 * received and replies with the JSON or text in answer. The shared callback stores the request
 * type in code and either the parsed entity or the error string. Most tests wait for code to
 * become non-null and then assert; the token test waits for the login state instead. A fresh
 * server on a free port is started before each test and stopped after it.
 */
package com.dralevo.squaredance.http;

import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules every server call rests on: the signed body, and how each kind of answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private HttpServer server;
    /**
     * volatile because the server's handler thread writes received and reads answer while the test
     * thread reads and writes them.
     */
    private volatile String received;
    private volatile String answer;
    private String url;

    /**
     * Boxed, so null means neither callback has run yet.
     */
    private Integer code;
    private String failure;
    private Object parsed;

    private final ResultCallback<BaseEntity> callback = new ResultCallback<BaseEntity>() {
        @Override
        public void onSuccess(int requestType, String response, BaseEntity mData) {
            code = requestType;
            parsed = mData;
        }

        @Override
        public void onFailure(int requestType, String error) {
            code = requestType;
            failure = error;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, read back through getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the stream reports end of input, so the whole body is captured.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            received = body.toString("UTF-8");
            // answer must be set before any post; the handler reads it on each request.
            byte[] out = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body length is known, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        // The "/" context matches any path, so this login path reaches the same handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/account/login";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signsParamsWithTokenAndDeliversSuccess() throws Exception {
        UserPrefs.getInstance().setToken("tok42");
        answer = "{\"code\":\"0\",\"msg\":\"ok\"}";
        HttpManager manager = new HttpManager(callback);
        manager.setUseToken(true);
        // Request type 7 is passed back unchanged to whichever callback runs.
        manager.post(7, url, BaseEntity.class, new JSONObject().put("login_id", "13800000000").put("url", "a/b"));
        waitFor(() -> code != null);

        JSONObject body = new JSONObject(received);
        String paraData = "{\"login_id\":\"13800000000\",\"url\":\"a/b\"}";
        assertEquals("13800000000", body.getJSONObject("para_data").getString("login_id"));
        // The sign is computed over the exact para_data text, so the serialized string must appear
        // byte for byte in the body.
        assertTrue(received.contains(paraData));
        // Expected sign: the uppercase MD5 of para_data, then timestamp, then request_id, then
        // "gcw", then the token. For example, with token tok42 the string ends in "gcwtok42".
        String expected = DeviceUtils.md5(paraData + body.getLong("timestamp") + body.getString("request_id") + "gcw" + "tok42").toUpperCase();
        assertEquals(expected, body.getString("sign"));
        assertEquals("android", body.getString("os_platform"));
        assertEquals(7, (int) code);
        assertTrue(((BaseEntity) parsed).isSuccess());
    }

    @Test
    public void businessErrorReachesCallerWithItsMessage() throws Exception {
        // A well-formed answer with a non-zero code still goes to onSuccess, carrying the server's
        // message; failure stays null.
        answer = "{\"code\":\"1001\",\"msg\":\"密码错误\"}";
        new HttpManager(callback).post(7, url, BaseEntity.class, new JSONObject());
        waitFor(() -> code != null);

        BaseEntity entity = (BaseEntity) parsed;
        assertFalse(entity.isSuccess());
        assertEquals("密码错误", entity.msg);
        assertNull(failure);
    }

    @Test
    public void invalidTokenLogsOutWithoutCallingBack() throws Exception {
        UserPrefs.getInstance().setLoginState(true);
        // Code 100006 ends the session instead of calling back.
        answer = "{\"code\":\"100006\",\"msg\":\"token invalid\"}";
        new HttpManager(callback).post(7, url, BaseEntity.class, new JSONObject());
        // No callback runs here, so the test waits on the login state rather than on code.
        waitFor(() -> !UserPrefs.getInstance().isLoginState());

        assertNull(code);

        // the same with the answer cache on: the session still ends, no cached answer stands in
        UserPrefs.getInstance().setLoginState(true);
        HttpManager cached = new HttpManager(callback);
        // With the answer cache on, the same code still logs out, and no cached answer is
        // delivered.
        cached.setCacheEnabled(true);
        cached.post(7, url, BaseEntity.class, new JSONObject());
        waitFor(() -> !UserPrefs.getInstance().isLoginState());
        assertNull(code);
    }

    @Test
    public void answerWithoutCodeReachesOnFailure() throws Exception {
        // An answer that is not JSON with a code goes to onFailure.
        answer = "<html>busy</html>";
        new HttpManager(callback).post(8, url, BaseEntity.class, new JSONObject());
        waitFor(() -> code != null);

        assertEquals(8, (int) code);
        assertTrue(failure != null);
    }

    @Test
    public void networkFailureReachesOnFailure() throws Exception {
        // Stopping the server before the post makes the connection fail, and the error reaches
        // onFailure with request type 9.
        server.stop(0);
        new HttpManager(callback).post(9, url, BaseEntity.class, new JSONObject());
        waitFor(() -> code != null);

        assertEquals(9, (int) code);
        assertTrue(failure != null);
    }
}
