/*
 * Polls the device for its station status under a 15-second timer, and sends another request after
 * each reply that is not final and after each HTTP timeout or error. GOT_IP with an address stores
 * that address and enters state 4; a wrong password, an unparsable reply or the timeout stores a
 * LinkUpResult and enters state 5.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.json.StatusJSON;

public class StateWaitingForIp extends State {
	public StateWaitingForIp(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}
	

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		
		switch (event) {

		case EVENT_STATE_ENTERED:
			handler.sendStatus(3);
			handler.createLocalTimer(15000);
			handler.sendStatusRequest();
			break;

		case EVENT_HTTP_OK:
			StatusJSON new_jsonResult;
			try {
				new_jsonResult = new StatusJSON(handler.getHttpResult());

				String cState = new_jsonResult.getConnection_status();

				// A null connection_status makes contentEquals throw, and the catch below turns
				// that into code -1.
				if (cState.contentEquals("GOT_IP") && !"".equals(new_jsonResult.getConnection_ip()) ) {
					handler.stopTimer(handler.local_timer);

					handler.StationIP = new_jsonResult.getConnection_ip();

					// Code 1 carries the ResultJSON kept in handler.jsonResult.
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, 1, handler.jsonResult );
					handler.enterState(4);
				} else if (cState.contentEquals("NO_AP_FOUND") || cState.contains("CONNECTION_FAILED")) {

					// Shorten timeout to 2 seconds, once: restarting it on every reply would poll forever
					if (handler.linkUpResult == null) {
						handler.stopTimer(handler.local_timer);
						handler.linkUpResult = new LinkUpResult(handler.CurrentState, 4, (ResultJSON) null);
						handler.createLocalTimer(2000);
					}

					handler.sendStatusRequest();
				}else if (cState.contentEquals("WRONG_PASSWORD")) {

					handler.stopTimer(handler.local_timer);
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, 3, (ResultJSON) null);
					handler.enterState(5);
				} else {
					// Any other status keeps polling.
					handler.sendStatusRequest();
				}

			} catch (Exception ex) {
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, -1,
						"Could not retrive JSON", ex);
				handler.enterState(5);
			}

			break;

		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendStatusRequest();
			break;

		case EVENT_OPERATION_TIME_OUT:
			// A code 4 already stored on NO_AP_FOUND or CONNECTION_FAILED is kept, so the report
			// names that cause rather than code 2.
			if (handler.linkUpResult == null) {
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, 2, (ResultJSON) null);
			}
			handler.enterState(5);
			break;

		default:
			break;
		}
	}


}
