/*
 * Sends the network parameters to the device and waits for a reply carrying the device's MAC. A
 * valid reply is stored in handler.jsonResult and leads to waiting for the device to get an IP. A
 * missing MAC, an unparseable reply or the operation timeout records an error and goes to clearing
 * the device AP. HTTP errors and HTTP timeouts simply resend the request.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;

public class StateInitiatinNetwork extends State {
	public StateInitiatinNetwork(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {

			case EVENT_STATE_ENTERED:
				// Initiating network, sending POST with network parameters
				handler.sendStatus(LinkUpController.STATUS_INITIATING_NETWORK);
				handler.createLocalTimer(LinkUpHandler.INIT_TIMEOUT);
				handler.sendInit();
				break;

			case EVENT_HTTP_OK:
				handler.stopTimer(handler.local_timer);

				// Convert to JSON and check result
				ResultJSON new_jsonResult;

				try {
					// Parsing throws on malformed text, which lands in the catch below and is
					// reported as ERROR_PARSER_EXCEPTION.
					new_jsonResult = new ResultJSON(handler.getHttpResult());

					if (new_jsonResult.getMac() != null) {
						// Kept on the handler because StateWaitingForIp later passes it as the
						// payload of the successful result.
						handler.jsonResult = new_jsonResult;
						handler.enterState(LinkUpController.STATE_WAITING_FOR_IP);
					} else {
						// Could not find MAC from JSONResult
						handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.ERROR_NO_DEVICE_ID, "Did not get device id");
						// Failures go through clearing the device AP rather than straight to
						// reconnecting, so the device drops the half-applied configuration.
						handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
					}

				} catch (Exception ex) {
					// Could not retrive jsonResult from httpCommunication
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.ERROR_PARSER_EXCEPTION, "Could not retrive JSON", ex);
					handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
				}
				break;

			case EVENT_HTTP_TIMEOUT:
			case EVENT_HTTP_ERROR:
				handler.sendInit();
				break;

			case EVENT_OPERATION_TIME_OUT:
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
				handler.enterState(LinkUpController.STATE_CLEARING_DEVICE_AP);
				break;

			default:
				break;
		}

	}
}
