/*
 * Starts joining the device's access point under a timeout and waits for a connection event on the
 * expected network. Success records the network id and moves to initiating the network; failure to
 * add the network or a timeout stores an error result and goes straight to reconnecting to the
 * original Wi-Fi.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;
import com.elletro.android.linkup.json.ResultJSON;

public class StateConnectingToDevice extends State {

	public StateConnectingToDevice(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
			case EVENT_STATE_ENTERED:
				handler.createLocalTimer(LinkUpHandler.CONNECT_TO_DEVICE_TIMEOUT);
				handler.sendStatus(LinkUpController.STATUS_CONNECTING);

				// A return of -1 means the network could not be added, so no EVENT_CONNECTED will
				// follow and the state exits immediately.
				if (handler.startConnectingToAp() == -1) {
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.ERROR_COULD_NOT_ADD_NETWORK, "NetworkID is -1", null);
					handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				}
				break;

			case EVENT_CONNECTED:
				// Connection events for any other network are ignored, and the state keeps waiting
				// until the timer fires.
				if (handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)) {
					handler.stopTimer(handler.local_timer);
					handler.ap_net_id = handler.wifiHandler.getCurrentNetworkID();
					handler.enterState(LinkUpController.STATE_INITIATING_NETWORK);
				}
				break;

			case EVENT_OPERATION_TIME_OUT:
				// The cast picks the LinkUpResult constructor that takes a ResultJSON, since a
				// bare null would also match the one taking a String message.
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, LinkUpController.DD_RESULT_TIMEOUT, (ResultJSON) null);
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				break;

			default:
				break;
		}
	}
}
