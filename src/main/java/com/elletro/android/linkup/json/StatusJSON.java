/*
 * Holds the device's status report as six string fields named like the keys in the sample below.
 * The string constructor expects the fields nested inside a top-level "status" object, unwraps
 * that object, and maps it onto a temporary instance whose values are copied into this one. The
 * other constructors build an instance from explicit values or with every field null.
 */
package com.elletro.android.linkup.json;

import com.elletro.android.linkup.http.LinkUpCommunication;

import org.json.JSONObject;

public class StatusJSON {
	/*
	 * {"status":{"connection_status":"STATION_ON","connection_ip":"ip
	 * address","local_visibility":"ON","last_error_code":"ERRCODE"
	 * ,"last_error_msg
	 * ":"ERR MSG","successful_transfer_count":"1234567890"}}
	 */

	private String connection_status;
	private String connection_ip;
	private String local_visibility;
	private String last_error_code;
	private String last_error_msg;
	/**
	 * Kept as a String, so a count such as "1234567890" is returned exactly as the device sent it
	 * and is never parsed as a number.
	 */
	private String successful_transfer_count;

	public String getConnection_status() {
		return connection_status;
	}

	public String getConnection_ip() {
		return connection_ip;
	}

	public String getLocal_visibility() {
		return local_visibility;
	}

	public String getLast_error_code() {
		return last_error_code;
	}

	public String getLast_error_msg() {
		return last_error_msg;
	}

	public String getSuccessful_transfer_count() {
		return successful_transfer_count;
	}

	private static final String TAG = LinkUpCommunication.class.getSimpleName();

	public StatusJSON(String connection_status, String connection_ip, String local_visibility, String last_error_code, String last_error_msg,
			String successful_transfer_count) throws Exception {
		this.connection_status = connection_status;
		this.connection_ip = connection_ip;
		this.local_visibility = local_visibility;
		this.last_error_code = last_error_code;
		this.last_error_msg = last_error_msg;
		this.successful_transfer_count = successful_transfer_count;
	}

	/**
	 * JSONObject.getJSONObject throws a JSONException if "status" is absent or is not an object,
	 * so a flat reply without the wrapper fails here rather than producing empty fields.
	 */
	public StatusJSON(String JSONString) throws Exception {
		JSONObject jObject = new JSONObject(JSONString);
		// The inner object is serialized back to text because JSONInputStream takes a string, not
		// a JSONObject.
		StatusJSON json = new JSONInputStream(jObject.getJSONObject("status").toString()).readObject(StatusJSON.class);
		this.connection_status = json.connection_status;
		this.connection_ip = json.connection_ip;
		this.local_visibility = json.local_visibility;
		this.last_error_code = json.last_error_code;
		this.last_error_msg = json.last_error_msg;
		this.successful_transfer_count = json.successful_transfer_count;

	}

	public StatusJSON() {
		this.connection_status = null;
		this.connection_ip = null;
		this.local_visibility = null;
		this.last_error_code = null;
		this.last_error_msg = null;
		this.successful_transfer_count = null;
	}

}
