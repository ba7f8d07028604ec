// Stand-in for the map SDK's common service plumbing (the SDK is not served): the base of every
// service listener. A request runs on its own thread: it POSTs the parameters as JSON (Gson) to the
// service URL, parses the JSON answer with Gson into the result class and calls the listener from
// that thread, with the result and PROCESS_COMPLETE, or on any failure (connection, HTTP status
// other than 200, unparsable or null answer) with the exception (or null) and PROCESS_FAILED.
// waitUntilProcessed() returns once that call has run.
package com.torrerio.android.commons;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public abstract class ServiceEventListener {
	private static final int TIMEOUT = 20000;
	private final CountDownLatch processed = new CountDownLatch(1);

	/** Blocks until the listener has been told how the request ended. */
	public void waitUntilProcessed() throws InterruptedException {
		processed.await();
	}

	/** Hands the outcome to the service's own callback. */
	protected abstract void statusChanged(Object sourceObject, EventStatus status);

	/** Starts the request on a new thread; see the top comment. */
	public static void process(final String url, final Object parameters, final Class<?> resultType,
			final ServiceEventListener listener) {
		new Thread("map-service") {
			@Override
			public void run() {
				Object source;
				EventStatus status;
				try {
					source = post(url, parameters, resultType);
					status = source != null ? EventStatus.PROCESS_COMPLETE : EventStatus.PROCESS_FAILED;
				} catch (Exception e) {
					source = e;
					status = EventStatus.PROCESS_FAILED;
				}
				try {
					listener.statusChanged(source, status);
				} finally {
					listener.processed.countDown();
				}
			}
		}.start();
	}

	private static Object post(String url, Object parameters, Class<?> resultType) throws IOException {
		Gson gson = new Gson();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(gson.toJson(parameters).getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return gson.fromJson(in, resultType);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
