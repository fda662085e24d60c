/*
 * Wraps the device's JSON reply of a result and a MAC, built empty, from two values, or by parsing
 * a JSON string.
 */
package com.elletro.android.linkup.json;

import com.elletro.android.linkup.http.LinkUpCommunication;

/**
 * JSON result class.
 *
 */

public class ResultJSON {
	
	/*	{ "result": "*", "mac": "*" } */
	
	public String getResult() {
		return result;
	}	
	
	public String getMac() {
		return mac;
	}
	
	private String result;
	private String mac;
	private static final String TAG = LinkUpCommunication.class.getSimpleName();
	
	public ResultJSON() { 
		result = null;
		mac = null;
	}
	
	public ResultJSON(String result, String mac) {
		this.result= result;
		this.mac = mac;		
	}

	/**
	 * Parses the text into a temporary instance through JSONInputStream and copies both fields out
	 * of it; any parse failure propagates to the caller as an Exception.
	 */
	public ResultJSON(String JSONString) throws Exception{
		
		ResultJSON json = new JSONInputStream(JSONString).readObject(ResultJSON.class);
		
		result = json.getResult();
		mac = json.getMac();
	}
	
}
