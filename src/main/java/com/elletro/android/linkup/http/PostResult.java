/*
 * Holds a reply text together with an exception; both are set only through the constructor and
 * never change afterwards.
 */
package com.elletro.android.linkup.http;

public class PostResult {

	private String msg;
	private Exception exception;

	public PostResult(String msg, Exception exception) {
		this.msg = msg;
		this.exception = exception;
	}

	public String getMsg() {
		return msg;
	}

	public Exception getException() {
		return exception;
	}
}
