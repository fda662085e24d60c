/*
 * Single-method contract that is handed a URL and a type string; a test supplies a lambda that
 * does nothing.
 */
package com.elletro.android.linkup.http;

public interface HttpHandler {

	void sendMessage(String url, String type);
}
