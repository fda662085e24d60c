/*
 * Connects a LinkUpHandler to the HTTP layer. sendMessage starts a LinkUpCommunication task with
 * this object as its delegate. The task's callbacks then store the message or exception on the
 * handler and register the matching LinkUpEvent.
 */
package com.elletro.android.linkup.http;

import android.util.Log;

import com.elletro.android.linkup.LinkUpHandler;

public class AndroidHttpHandler implements HttpHandler, IAsyncResponse {
	private LinkUpHandler handler;
	public static final String TAG = AndroidHttpHandler.class.getSimpleName();

	public AndroidHttpHandler(LinkUpHandler handler) {
		this.handler = handler;
	}

	@Override
	public void sendMessage(String url, String type) { 
		LinkUpCommunication communication = new LinkUpCommunication();
		communication.delegate = this;
		// Any SSL mode switches the scheme from "http" to "https"
		if (!LinkUpCommunication.NO_SSL.equals(type))
			url = url.substring(0, 4) + "s" + url.substring(4, url.length());
		communication.execute(url, type);
		Log.d(TAG, "SENDING HTTP ==> '" + url + "'");
	}

	@Override
	public void onSuccess(String msg) {
		Log.i(TAG, "HTTP ==> receive success");
		// The message is stored before EVENT_HTTP_OK is registered. onError likewise stores the
		// exception before EVENT_HTTP_ERROR, and a timeout stores nothing.
		handler.setHttpResult(msg);
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_OK);

	}

	@Override
	public void onTimeout() {
		Log.i(TAG, "HTTP ==> timeout");
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_TIMEOUT);

	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "HTTP ==> ERROR");
		handler.setHttpError(e);
		handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_ERROR);
	}

}
