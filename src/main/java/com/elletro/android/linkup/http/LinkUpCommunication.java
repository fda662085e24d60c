/*
 * Performs a single GET request in the background and hands the result to an IAsyncResponse
 * delegate. It is started with a url and one of the three type constants. doInBackground pauses,
 * connects over plain HTTP or HTTPS by type and keeps at most the first 250 characters of the
 * response in a PostResult. On the UI thread, onPostExecute turns that into exactly one delegate
 * callback. The delegate has to be assigned before execute.
 */
package com.elletro.android.linkup.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class LinkUpCommunication extends AsyncTask<String, Void, PostResult> {

	private static final int SLEEP_TIME = 1000;
	private static final int READ_TIMEOUT_MILLIS = 3000;
	private static final int MAX_MESSAGE_LENGTH = 250;
	private static final String TAG = LinkUpCommunication.class.getSimpleName();
	/**
	 * Type strings passed as the second execute parameter; AndroidHttpHandler and runClientCall
	 * compare against them with equals.
	 */
	public static final String SEMI_SSL = "SEMI_SSL";
	public static final String NO_SSL = "NO_SSL";
	public static final String FULL_SSL = "FULL_SSL";

	public IAsyncResponse delegate = null;

	@Override
	protected PostResult doInBackground(String... urls) {

		try {
			// With fewer than two params, a malformed url or an unexpected runtime error, the
			// catch below wraps the exception so onPostExecute reports onError.
			return new PostResult(runClientCall(urls[0], urls[1]), null);

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());
			return new PostResult("ERROR", e);
		}
	}

	// Passes the result of the request on to the delegate.
	@Override
	protected void onPostExecute(PostResult result) {
		
		if (result.getException() == null) {

			// getResponse returns null after catching any IOException, so refused connections and
			// read timeouts alike end in onTimeout; a zero-length body is a non-null "" and counts
			// as success.
			if (result.getMsg() == null) {
				Log.i(TAG, "URL-request timed out");
				delegate.onTimeout();

			} else {
				Log.i(TAG, "Got response");
				delegate.onSuccess(result.getMsg());
			}
		} else {
			delegate.onError(result.getException());
		}

		cancel(true);
	}

	private String runClientCall(String url, String type) throws MalformedURLException {

		URL urlh = new URL(url);

		try {
			// Each request waits SLEEP_TIME, one second, on the background thread before
			// connecting; an interrupt is only logged and the request goes on.
			Thread.sleep(SLEEP_TIME);
		} catch (Exception e) {
			Log.e(TAG, "Will not sleep");
		}
		return type.equals(LinkUpCommunication.NO_SSL) ? getResponse(urlh, null) : getResponse(urlh, null, type);
	}

	private String getResponse(URL url, HttpsURLConnection urlConnection, String type) {

		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
			// Only the read timeout is set, to 3000 ms; the connect timeout keeps the connection's
			// default and is just logged.
			urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
			urlConnection.setRequestMethod("GET");
			Log.i(TAG, "ConnectTimout: " + urlConnection.getConnectTimeout());
			Log.i(TAG, "ReadTimout: " + urlConnection.getReadTimeout());

			if (type.equals(LinkUpCommunication.FULL_SSL))
				urlConnection.setHostnameVerifier(new BrowserCompatHostnameVerifier());
			else if (type.equals(LinkUpCommunication.SEMI_SSL))
				urlConnection.setHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						// Delegates each check to a new BrowserCompatHostnameVerifier, so it
						// accepts the same hosts as the FULL_SSL branch.
						return new BrowserCompatHostnameVerifier().verify(hostname, session);
					}

				});
				// Applies to every SSL type, not only SEMI_SSL, since the if/else covers just the
				// verifier; the body is then read the same way in both cases.
				urlConnection.setSSLSocketFactory(ElleTroTrustManager.getSSLContext().getSocketFactory());
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				return readStream(in, MAX_MESSAGE_LENGTH);
		} catch (IOException e) {
			Log.d(TAG, "TCP error: " + e.getMessage() + " Try again!");
			return null;
		} finally {
			urlConnection.disconnect();
		}

	}

	private String getResponse(URL url, HttpURLConnection urlConnection) {

		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);

			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			return readStream(in, MAX_MESSAGE_LENGTH);
		} catch (IOException e) {
			Log.e(TAG, "TCP error: " + e.getMessage() + " Try again!");
			return null;
		} finally {
			urlConnection.disconnect();
		}

	}
	
	private String readStream(InputStream is, int len) throws IOException {
		try {
			Reader reader = new InputStreamReader(is);
			char[] buffer = new char[len];
			int count = 0;
			int read;
			// Fills the buffer from offset count until len chars or end of stream; e.g. a 40-char
			// body arriving in two reads of 20 returns all 40 characters.
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1) {
				count += read;
			}
			return new String(buffer, 0, count);
		} finally {
			is.close();
		}
	}

}
