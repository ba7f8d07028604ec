// Stands in for afinal's FinalHttp (afinal is not served): real HTTP through HttpURLConnection on
// a worker thread. Params go form-encoded in UTF-8 (the body of a post, the query string of a
// get), with the headers added; the body text reaches the callback on the main thread, or a
// failure with the HTTP status (0 when there was none).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send("GET", url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		send("POST", url, params == null ? "" : params.toString(), callBack);
	}

	private void send(final String method, final String url, final String body,
			final AjaxCallBack<Object> callBack) {
		final Map<String, String> sent = new LinkedHashMap<String, String>(headers);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					for (Map.Entry<String, String> h : sent.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						final String msg = conn.getResponseMessage();
						conn.disconnect();
						deliverFailure(mainHandler, callBack,
								new IOException("HTTP " + code + " " + msg), code, msg);
						return;
					}
					InputStream in = conn.getInputStream();
					final String text = new String(in.readAllBytes(), "UTF-8");
					in.close();
					conn.disconnect();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (Exception e) {
					deliverFailure(mainHandler, callBack, e, code, e.getMessage());
				}
			}
		}).start();
	}

	private static void deliverFailure(Handler mainHandler, final AjaxCallBack<Object> callBack,
			final Throwable t, final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
