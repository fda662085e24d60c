/*
 * Returns the phone to the user's Wi-Fi and then finishes, whether or not that succeeds.
 * StateFinish checks the current network itself, so a timed-out reconnect is reported as finished
 * without connection.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateReconnectToWifi extends State {
	public StateReconnectToWifi(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		
		case EVENT_STATE_ENTERED:
			
			handler.sendStatus(LinkUpController.STATUS_CONNECTING_TO_ORIGINAL_NETWORK);
			// Already on the target network, so no timer or reconnect attempt is needed.
			if (handler.wifiHandler.isExpectedNetwork(handler.SSID_WIFI)) {
				handler.enterState(LinkUpController.STATE_FINISHED);
			} else {
				// Starting timer to give up reconnecting after 5 seconds
				handler.createLocalTimer(LinkUpHandler.RECONNECT_TIMER);

				handler.startConnectingToOriginalNet();
			}
			break;

		case EVENT_CONNECTED:
			if (handler.wifiHandler.isExpectedNetwork(handler.SSID_WIFI)) {
				handler.enterState(LinkUpController.STATE_FINISHED);
			} else {
				// A connection to some other network triggers another attempt, repeated until the
				// right network appears or the timer fires.
				handler.startConnectingToOriginalNet();
			}
			break;

		case EVENT_OPERATION_TIME_OUT:
			handler.enterState(LinkUpController.STATE_FINISHED);
			break;

		default:
			break;
		}
	}

}
