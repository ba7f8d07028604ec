/*
 * Sends GET and POST requests through one lazily created FinalHttp client and can answer from an
 * ACache entry instead of the network. Each request calls the ResultCallBack's onStart first, then
 * one of three things: onSuccess with a cached string, onFailure, or the client's result. When
 * caching is asked for, non-empty replies are stored for a day. Cache keys join the URL, the
 * parameters' text and the method, so a GET and a POST to the same URL keep separate entries. POST
 * alone checks connectivity and adds the User-Agent and token headers for the bus server's URL
 * prefix.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {

    /**
     * A single shared instance holding the application context, so no activity is kept alive by
     * it.
     */
    private static HttpUtils httpUtils;

    private FinalHttp finalHttp;

    private ACache aCache;

    private Context context;

    private HttpUtils(Context context) {
        aCache = ACache.get(context);
        this.context = context;
    }

    public static HttpUtils getSingleton(Context context) {
        if (httpUtils == null) {
            // Built from the application context, whatever context the caller passes.
            httpUtils = new HttpUtils(context.getApplicationContext());
        }
        return httpUtils;
    }

    /**
     * @param url
     * @param params
     */
    public void post(String url, AjaxParams params, ResultCallBack resultCallBack) {
        post(url, params, false, resultCallBack);
    }

    /**
     * @param url
     * @param params
     * @param resultCallBack
     */
    public void post(final String url, final AjaxParams params, final boolean isCache, ResultCallBack resultCallBack) {
        resultCallBack.onStart();
        if (isCache) {
            // A cache hit is delivered as a String, while network results come as whatever Object
            // the client returns.
            String cache = aCache.getAsString(getLabel(url, params, "post"));
            if (!TextUtils.isEmpty(cache)) {
                resultCallBack.onSuccess(cache);
                return;
            }
        }
        // When offline, onFailure gets errorNo 0 and no request is sent.
        if (!isNetworkConnected(context)) {
            resultCallBack.onFailure(new Exception(""), 0,
                    "");
            return;
        }

        // The client is created on the first request and reused by both get and post.
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
        }
        // The headers are added only when the URL starts with the bus server prefix.
        if (url.startsWith("http://203.0.113.46:10251")) {//公交
            finalHttp.addHeader("User-Agent", "BusXing/Android");
            // The token comes from convertToken, so its value depends on the millisecond the
            // request is made.
            finalHttp.addHeader("token", convertToken());
        }
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The caller's callback runs before the cache write, so it sees the result first.
                resultCallBack.onSuccess(t);
                // Empty and "[]" replies aren't cached, so an empty answer can't stand in for a
                // later fetch; the lifetime 60*60*24 is 86400 seconds.
                if (isCache && !TextUtils.isEmpty(t.toString()) && !t.toString().trim().equals("[]")) {
                    aCache.put(getLabel(url, params, "post"), t.toString(), 60 * 60 * 24);// 缓存一天
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                resultCallBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * @param url
     * @param resultCallBack
     */
    public void get(String url, AjaxParams params, ResultCallBack resultCallBack) {
        get(url, params, false, resultCallBack);
    }


    /**
     * @param url
     * @param isCache
     * @param resultCallBack
     */
    public void get(final String url, final boolean isCache, ResultCallBack resultCallBack) {
        get(url, null, isCache, resultCallBack);
    }


    /**
     * @param url
     * @param resultCallBack
     */
    public void get(String url, ResultCallBack resultCallBack) {
        get(url, null, false, resultCallBack);
    }

    /**
     * 固定查询结果的时间为一天
     */
    public void get(final String url, final AjaxParams params, final boolean isCache, ResultCallBack resultCallBack) {
        // Unlike post, there is no connectivity check here; offline errors come back from the
        // client's onFailure.
        resultCallBack.onStart();
        if (isCache) {
            String cache = aCache.getAsString(getLabel(url, params, "get"));
            if (!TextUtils.isEmpty(cache)) {
                resultCallBack.onSuccess(cache);
                return;
            }
        }
        // Creates the shared client on first use, the same way post does.
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
        }
        finalHttp.get(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                resultCallBack.onSuccess(t);
                if (isCache && !TextUtils.isEmpty(t.toString()) && !t.toString().trim().equals("[]")) {
                    aCache.put(getLabel(url, params, "get"), t.toString(), 60 * 60 * 24);// 缓存一天
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                resultCallBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Example: url "u", null params and "get" give the key "uget"; with params, their toString
     * text sits between the URL and the method.
     */
    private String getLabel(String url, AjaxParams params, String requestType) {
        StringBuffer str = new StringBuffer();
        str.append(url);
        if (params != null) {
            str.append(params.toString());
        }
        str.append(requestType);
        return str.toString();
    }


    /**
     * The contract both get and post drive: onStart always comes first, then onSuccess or
     * onFailure.
     */
    public interface ResultCallBack {
        void onStart();

        void onFailure(Throwable t, int errorNo, String strMsg);

        void onSuccess(Object t);
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return boolean
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 将当前时间戳逐字符异或后作为token
     *
     * @return
     */
    public static String convertToken() {
        // Uses the decimal digits of the current epoch milliseconds; XOR with the same mask is its
        // own inverse, so applying it again restores the digits.
        String inStr = "" + new Date().getTime();
        char[] chars = inStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 0x75);
        }
        return new String(chars) + "";
    }
}
