/*
 * Polls the device's status until it reports an IP on the user's network, then records success and
 * moves on to turning off the AP. A wrong-password status, a parse failure or the operation
 * timeout records a result and goes to clearing the device AP. No-AP and connect-fail statuses
 * keep polling under a shorter timer, and any other status or HTTP failure just polls again.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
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
			handler.sendStatus(LinkUpController.STATUS_WAITING_FOR_IP);
			handler.createLocalTimer(LinkUpHandler.STATUS_TIMEOUT);
			handler.sendStatusRequest();
			break;

		case EVENT_HTTP_OK:
			StatusJSON new_jsonResult;
			try {
				new_jsonResult = new StatusJSON(handler.getHttpResult());

				String cState = new_jsonResult.getConnection_status();

				// Both conditions are needed, since a GOT_IP status with an empty IP cannot be
				// used as StationIP.
				if (cState.contentEquals(LinkUpHandler.DEVICE_RESULT_GOT_IP) && !"".equals(new_jsonResult.getConnection_ip()) ) {
					handler.stopTimer(handler.local_timer);

					handler.StationIP = new_jsonResult.getConnection_ip();

					handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_OK, handler.jsonResult );
					handler.enterState(LinkUpController.STATE_TURNING_OF_AP);
				} else if (cState.contentEquals(LinkUpHandler.DEVCIE_RESULT_NO_AP) || cState.contains(LinkUpHandler.DEVICE_RESULT_STATION_CONNECT_FAIL)) {

					// Shorten timeout to 2 seconds, once: restarting it on every reply would poll forever
					if (handler.linkUpResult == null) {
						handler.stopTimer(handler.local_timer);
						handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_NO_AP, (ResultJSON) null);
						handler.createLocalTimer(LinkUpHandler.NO_AP_TIMER);
					}

					handler.sendStatusRequest();
				}else if (cState.contentEquals(LinkUpHandler.DEVCIE_RESULT_WRONG_PASSWORD)) {

					handler.stopTimer(handler.local_timer);
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_WRONG_PASSWORD, (ResultJSON) null);
					handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
				} else {
					handler.sendStatusRequest();
				}

			} catch (Exception ex) {
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.ERROR_PARSER_EXCEPTION,
						"Could not retrive JSON", ex);
				handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			}

			break;

		case EVENT_HTTP_TIMEOUT:
		case EVENT_HTTP_ERROR:
			handler.sendStatusRequest();
			break;

		case EVENT_OPERATION_TIME_OUT:
			// A stored DD_RESULT_NO_AP is kept, so a timeout after a no-AP reply reports no-AP
			// rather than a generic timeout.
			if (handler.linkUpResult == null) {
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
			}
			handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
			break;

		default:
			break;
		}
	}


}
