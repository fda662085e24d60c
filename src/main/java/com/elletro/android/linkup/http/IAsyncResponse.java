/*
 * Receives the outcome of an asynchronous exchange as reply text, a timeout, or an exception.
 */
package com.elletro.android.linkup.http;

public interface IAsyncResponse {

	void onSuccess(String msg);

	void onTimeout();

	void onError(Exception e);
}
