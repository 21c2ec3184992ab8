/*
 * Sends Volley string requests on the shared application queue and reports each result to one
 * OnRequestCallBack, with every request tagged by its reqId. GET adds params to the URL as query
 * parameters and hands back the raw text. POST wraps params in a signed JSON envelope and parses
 * the reply into a given class. When the device is offline, POST can fall back to a cached reply.
 * post reads type, token and isCancelReq when it builds the request, and reads useCache when an
 * error arrives, so set these before calling post.
 */
package com.dralevo.squaredance.net;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.parse.JsonParse;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    private String type;
    OnRequestCallBack callback;
    /**
     * When true, post first cancels queued requests that share its reqId; get cancels them every
     * time.
     */
    private boolean isCancelReq;
    /**
     * Added to the signed string only while useToken is also true; setUseToken loads or clears it.
     */
    private String token;

    private boolean useToken;
    /**
     * Read in post's error path to decide whether a cached reply may be served while offline.
     */
    boolean useCache = true;

    /**
     * A new manager starts without a token and with type "1", which post sends as the envelope's
     * type field.
     */
    public HttpManager(OnRequestCallBack callback) {
        useToken = false;
        type = "1";
        this.callback = callback;
    }


    /**
     * Hashes a body string with DeviceUtils.md5, or gives an empty string for null, so cache keys
     * differ per body.
     */
    final String getParamsMD5(String content) {
        String md5Content = "";
        if (content != null) {
            md5Content = DeviceUtils.md5(content);
        }
        return md5Content;
    }

    public void get(final int reqId, String url) {
        this.get(reqId, url, null, null);
    }

    public void get(final int reqId, String url, Map<String, String> params) {
        this.get(reqId, url, params, null);
    }

    /**
     * Cancels any earlier request tagged reqId, so only the newest reply for that id is delivered.
     * It then appends each param as a query parameter; for example, a map holding page=2 adds
     * ?page=2 to the URL.
     */
    public void get(final int reqId, String url, final Map<String, String> params, final Map<String, String> headers) {
        RequestQueue mQueue = MyApplication.getQueue();
        mQueue.cancelAll(reqId);
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        StringRequest postRequest = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // GET does no parsing, so the raw text is passed both as result and as
                        // obj.
                        callback.onSuccess(reqId, response, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure(reqId, error.toString());
                    }
                }
        ) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Null headers fall back to Volley's default set.
                return headers == null ? super.getHeaders() : headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };
        postRequest.setTag(reqId);
        mQueue.add(postRequest);
    }


    public <T> void post(final int reqId, String url, final Class<T> clazz) {
        this.post(reqId, url, clazz, new JSONObject());
    }

    /**
     * Builds an envelope of timestamp, request_id, type, para_data and sign around params. sign is
     * the uppercased MD5 of a string made of params' JSON text (with escaped "\/" turned into
     * "/"), the millisecond timestamp, a random UUID, the literal "gcw", and the token when
     * useToken is on and a token exists. For example, params {"a":1} at timestamp 1000 with id u
     * and no token sign the string {"a":1}1000ugcw.
     */
    public <T> void post(final int reqId, String url, final Class<T> clazz, JSONObject params) {
        RequestQueue mQueue = MyApplication.getQueue();
        if (isCancelReq) {
            mQueue.cancelAll(reqId);
        }
        JSONObject jsParam = new JSONObject();
        try {
            String paramsResource;
            Logger.d("post", "useToken = " + useToken + "   hasToken = " + (token != null));
            long timestamp = System.currentTimeMillis();
            String re_id = UUID.randomUUID().toString();
            if (useToken && token != null ) {
                paramsResource = params.toString().replace("\\/", "/") + timestamp + re_id + "gcw" + token;
            } else {
                paramsResource = params.toString().replace("\\/", "/") + timestamp + re_id + "gcw";
            }
            String sign = DeviceUtils.md5(paramsResource);
            jsParam.put("timestamp", timestamp);
            jsParam.put("request_id", re_id);
            jsParam.put("type", type);
            jsParam.put("para_data", params);
            jsParam.put("sign", sign.toUpperCase());
            // The logged text shows *** in place of the token.
            Logger.d("post", "content:" + (useToken && token != null ? paramsResource.replace(token, "***") : paramsResource));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is serialized once, with escaped slashes restored, and reused for the body, the
        // logs and the cache key hash.
        final String paramsResult = jsParam.toString().replace("\\/", "/");
        Logger.d("post", paramsResult);
        final JSONObject jsonParams = jsParam;
        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String code = null;
                        try {
                            Logger.d("onSuccess", "onSuccess:" + response);
                            JSONObject obj = new JSONObject(response);
                            code = obj.getString("code");
                            // Two specific response codes log the user out through MyApplication
                            // instead of reaching the callback. Any other code is parsed by
                            // JsonParse into clazz and passed to onSuccess.
                            if ("100006".equals(code) || "100000".equals(code)) {
                                MyApplication.getInstance().logout(true);
                            } else {
                                callback.onSuccess(reqId, response, JsonParse.getEntity(response, clazz));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failure is reported only when the exception came before code was
                            // read, such as a reply that is not JSON or has no code field. A throw
                            // from parsing or from the callback is only printed.
                            if (code == null) {
                                callback.onFailure(reqId, e.toString());
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Logger.d("onErrorResponse", "error.getMessage() = " + error.getMessage());
                            Logger.d("onErrorResponse", "error.networkResponse = " + error.networkResponse);
                            if (error.networkResponse != null) {
                                Logger.d("onErrorResponse", "statusCode = " + error.networkResponse.statusCode);
                            }
                            String paramsMD5 = getParamsMD5(paramsResult);
                            // When the device is offline and caching is on, an entry cached under
                            // url plus the body MD5 is parsed and delivered as a success.
                            // Otherwise the Volley error text goes to onFailure.
                            if (!DeviceUtils.isNetworkConnected() && useCache) {
                                if (mQueue.getCache().get(url + paramsMD5) != null) {
                                    Cache.Entry entry = mQueue.getCache().get(url + paramsMD5);
                                    callback.onSuccess(reqId, new String(entry.data), JsonParse.getEntity(new String(entry.data), clazz));
                                } else {
                                    callback.onFailure(reqId, error.toString());
                                }
                            } else {
                                callback.onFailure(reqId, error.toString());
                            }
                        } catch (Exception e) {
                            // Exceptions here, including any thrown by the callback, are only
                            // printed, so no further callback fires.
                            e.printStackTrace();
                        }
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                Logger.d("params", "url:" + url);
                Logger.d("params", "params:" + paramsResult);
                // Sends the pre-built envelope text as the raw request body.
                return jsonParams == null ? super.getBody() : paramsResult.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public String getCacheKey() {
                String paramsMD5 = getParamsMD5(paramsResult);
                // Adding the body MD5 keeps separate cache entries for different bodies posted to
                // one URL.
                return super.getCacheKey() + paramsMD5;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap();

                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                params.put("charset", "utf-8");

                return super.getHeaders();
            }
        };
        // The timeout is 50 * 10000 = 500000 ms (500 s) with zero retries, so a slow call fails
        // once rather than being sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setTag(reqId);
        mQueue.add(postRequest);
    }

    public void setCancelReq(boolean isCancelReq) {
        this.isCancelReq = isCancelReq;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Value sent as the envelope's type field in later post calls.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Enabling reloads the token from SPEngine and overwrites any value from setToken; disabling
     * clears it. Call setToken after this one when a specific token is wanted.
     */
    public void setUseToken(boolean useToken) {
        this.useToken = useToken;
        if (useToken) {
            token = SPEngine.getSPEngine().getToken();
        } else {
            token = null;
        }
    }

}
