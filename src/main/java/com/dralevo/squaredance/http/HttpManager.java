/*
 * Sends JSON POST requests through the app's shared Volley queue. It wraps the caller's params in
 * a signed envelope and hands the parsed reply to a ResultCallback. post builds the body with
 * buildSignedBody and, if asked, first delivers a stored copy via loadCachedResponse. It then
 * queues a StringRequest whose listeners choose between the live data, a cached copy, onFailure
 * and a logout. Replies with code "0" are stored in the queue's cache under the url plus an MD5 of
 * the params. The setters must run before post, and the cache flag is read again when the reply
 * arrives.
 */
package com.dralevo.squaredance.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.helper.GsonUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private boolean cacheEnabled = false;
    private boolean useLastCache = false;
    private boolean useToken = false;
    /**
     * Captured once by setUseToken(true), so a token changed in UserPrefs later is not used until
     * setUseToken is called again.
     */
    private String token;
    private ResultCallback callback;
    /**
     * Request tag; left null, it becomes the callback's class name on the first post and then
     * stays for every later post from this instance.
     */
    private String tag;
    /**
     * Read once from a string resource at construction and sent as the body's "type" field.
     */
    private String httpType;

    public HttpManager(ResultCallback callback) {
        this.callback = callback;
        httpType = MyApplication.getInstance().getResources().getString(R.string.http_type);
    }

    public void setUseToken(boolean useToken) {
        this.useToken = useToken;
        if (useToken) {
            this.token = UserPrefs.getInstance().getToken();
        } else {
            this.token = null;
        }
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setUseLastCache(boolean useLastCache) {
        this.useLastCache = useLastCache;
    }

    public <T> void post(final int requestType,
                         String url,
                         final Class<T> t) {
        // Sends an empty JSON object as para_data, so the signature covers the text "{}".
        post(requestType, url, t, new JSONObject());
    }

    public <T> void post(final int requestType,
                         final String url,
                         final Class<T> t,
                         final JSONObject params) {
        final RequestQueue queue = MyApplication.getRequestQueue();
        // With useLastCache the callback may be called twice: first here, synchronously, with the
        // stored copy carrying an extra "useLastCache": true field, and later with the live reply.
        if (useLastCache) {
            loadCachedResponse(requestType, url, t, params);
        }
        // Built once before the request is queued, so the timestamp, request_id and sign stay the
        // same however often Volley asks for the body.
        final String jsonBody = buildSignedBody(params);
        Logger.d("post", jsonBody);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String code = null;
                        try {
                            Logger.d("request", "onSuccess:url => " + url + "\n" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.getString("code");
                            // Either of the codes 100006 and 100000 logs the user out and restarts
                            // the app instead of calling the callback.
                            boolean sessionEnded = "100006".equals(code) || "100000".equals(code);
                            // Same MD5-of-params suffix that getCacheKey and loadCachedResponse
                            // use; the copies stored on success add a further "_onSuccess" suffix.
                            String cacheKey = hashKey(params.toString());
                            // With caching on, a non-zero code other than the two session codes
                            // below delivers the last stored code "0" response for the same url
                            // and params when one exists, and the live response otherwise.
                            if (cacheEnabled && !"0".equals(code) && !sessionEnded) {
                                if (queue.getCache().get(url + cacheKey + "_onSuccess") != null) {
                                    Cache.Entry entry = queue.getCache().get(url + cacheKey + "_onSuccess");
                                    callback.onSuccess(requestType, new String(entry.data), GsonUtil.fromJson(new String(entry.data), t));
                                } else {
                                    callback.onSuccess(requestType, response, GsonUtil.fromJson(response, t));
                                }
                            } else {
                                // Reached when caching is off, the code is "0", or the code is one
                                // of the two logout codes; a non-zero code is logged, but without
                                // caching the callback still gets the reply through onSuccess.
                                if (!"0".equals(code)) {
                                    Logger.e("HttpManager", "onResponse: url = " + url);
                                    Logger.e("HttpManager", "onResponse: response = " + response);
                                }
                                if (sessionEnded) {
                                    MyApplication.getInstance().logoutAndRestart(true);
                                } else {
                                    callback.onSuccess(requestType, response, GsonUtil.fromJson(response, t));
                                }
                            }

                            // Only code "0" replies are written to the "_onSuccess" entry, so that
                            // fallback always holds a reply the server accepted.
                            if ("0".equals(code)) {
                                if (cacheEnabled) {
                                    Cache.Entry entry = new Cache.Entry();
                                    entry.data = response.getBytes();
                                    queue.getCache().put(url + cacheKey + "_onSuccess", entry);
                                }
                            }

                        } catch (Exception e) {
                            // Exceptions from parsing or from the callback itself are reported
                            // here and not rethrown; an answer without a code reaches onFailure.
                            Logger.e("HttpManager", "onResponse: e.getMessage() = " + e.getMessage());
                            e.printStackTrace();
                            ErrorReporter.report(e);
                            // A non-null code means the reply parsed and the exception came later,
                            // for example from Gson or the callback, so onFailure is not also
                            // called.
                            if (code == null) {
                                callback.onFailure(requestType, e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String cacheKey = "";
                        try {
                            cacheKey = hashKey(params.toString());
                            if (cacheEnabled) {
                                // This fallback reads the key without "_onSuccess", the same key
                                // getCacheKey returns and loadCachedResponse reads; if nothing is
                                // stored there the Volley error goes to onFailure.
                                if (queue.getCache().get(url + cacheKey) != null) {
                                    Cache.Entry entry = queue.getCache().get(url + cacheKey);
                                    callback.onSuccess(requestType, new String(entry.data), GsonUtil.fromJson(new String(entry.data), t));
                                } else {
                                    callback.onFailure(requestType, error.toString());
                                }
                            } else {
                                callback.onFailure(requestType, error.toString());
                                Logger.e("HttpManager", "onErrorResponse: error.toString() = " + error.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("HttpManager", "onErrorResponse: e.getMessage() = " + e.getMessage());
                            ErrorReporter.report(e);
                        }
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                // Volley's params encoding is UTF-8 unless getParamsEncoding is overridden.
                return "application/json; charset=" + getParamsEncoding();
            }

            // Overrides Volley's cache key so that POSTs to one url with different params are kept
            // apart, for example url + md5("{}") for an empty body.
            public String getCacheKey() {
                String cacheParams = hashKey(params.toString());
                return url + cacheParams;
            }

            @Override
            public byte[] getBody() {
                Logger.d("params", "url:" + url);
                Logger.d("params", "params:" + jsonBody);

                Logger.d("request", "url:" + url);
                Logger.d("request", "params:" + jsonBody);

                return jsonBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // 10 s timeout, zero retries and a backoff multiplier of 1, so a slow server fails once
        // after 10 s and the request lands in onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                1));

        // The tag lets all requests from one callback class be cancelled together with
        // RequestQueue.cancelAll(tag).
        if (TextUtils.isEmpty(tag) && callback != null) {
            tag = callback.getClass().getName();
        }
        if (!TextUtils.isEmpty(tag)) {
            stringRequest.setTag(tag);
        }

        queue.add(stringRequest);
    }

    /**
     * Returns the envelope as a JSON string: para_data plus a timestamp, a random request_id, a
     * signature, and device and app fields.
     */
    private String buildSignedBody(JSONObject para_data) {
        JSONObject body = new JSONObject();
        try {

            // the token itself is never written to the log
            Logger.d("post", "useToken = " + useToken + "   token = " + (token != null ? "***" : null));

            long timestamp = System.currentTimeMillis();
            String requestId = UUID.randomUUID().toString();
            String content;
            // The signature input is the params JSON with "\/" turned back into "/", then the
            // timestamp, the request_id, the literal "gcw" and the token when one is set. For
            // example, "{}" with timestamp 123, id "r" and no token gives "{}123rgcw", whose MD5
            // is uppercased into sign.
            if (useToken && token != null) {
                content = para_data.toString().replace("\\/", "/") + timestamp + requestId + "gcw" + token;
            } else {
                content = para_data.toString().replace("\\/", "/") + timestamp + requestId + "gcw";
            }
            String sign = DeviceUtils.md5(content);

            body.put("timestamp", timestamp);
            body.put("request_id", requestId);
            body.put("type", httpType);
            body.put("para_data", para_data);
            body.put("sign", sign.toUpperCase());
            body.put("os_platform", "android");
            // device_type is "2" on a tablet and "1" otherwise.
            body.put("device_type", DeviceUtils.isTablet(MyApplication.getInstance()) ? "2" : "1");
            body.put("os", DeviceUtils.getDeviceModel());
            body.put("app_code", MyApplication.getInstance().getChannel());
            body.put("network", DeviceUtils.getNetworkTypeName());
            body.put("carrieroperator", DeviceUtils.getSimOperatorName());
            body.put("app_version_code", MyApplication.getInstance().getVersionCode());
            body.put("app_version_name", MyApplication.getInstance().getVersionName());
            // Sends the uppercase MD5 of the device id, not the raw id.
            body.put("uuid", DeviceUtils.md5(DeviceUtils.getDeviceId(MyApplication.getInstance())).toUpperCase());

            Logger.d("post", "content:" + (token != null ? content.replace(token, "***") : content));
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        // JSONObject writes "/" as "\/"; undoing it keeps the sent para_data text equal to the
        // text that was signed.
        return body.toString().replace("\\/", "/");
    }

    /**
     * Returns the MD5 of key, or "" for null; this is the params part of every cache key in this
     * class.
     */
    private String hashKey(String key) {
        String cacheKey;
        if (key != null) {
            cacheKey = DeviceUtils.md5(key);
        } else {
            cacheKey = "";
        }
        return cacheKey;
    }

    /**
     * Reads the entry under url + hash of params, the key getCacheKey reports, and if found
     * delivers it with a "useLastCache" field added. A missing entry does nothing, and an
     * unparsable one is only reported.
     */
    private <T> void loadCachedResponse(int requestType, String url, Class<T> t, JSONObject params) {
        RequestQueue queue = MyApplication.getRequestQueue();
        String cacheParams = hashKey(params.toString());
        Cache.Entry entry = queue.getCache().get(url + cacheParams);
        if (entry != null) {
            try {
                JSONObject obj = new JSONObject(new String(entry.data));
                obj.put("useLastCache", useLastCache);
                String result = obj.toString();
                callback.onSuccess(requestType, result, GsonUtil.fromJson(result, t));
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }


}
