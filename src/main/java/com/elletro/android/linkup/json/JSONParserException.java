package com.elletro.android.linkup.json;

/**
 * Checked exception for JSON parsing failures, so callers must catch or declare it.
 */
public class JSONParserException extends Exception {

	private static final long serialVersionUID = 63080950369617319L;

	/**
	 * Creates a new JSONParserException with a custom message
	 * @param detailMessage the detailed error message
	 */
	public JSONParserException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the underlying cause so the original parse error stays in the stack trace.
	 */
	public JSONParserException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
