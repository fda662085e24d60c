/*
 * Switches the phone to the device's access point under a 15-second timer, and once it is
 * connected to the SSID_DEVICE network it records the network ID and moves to state 2. If the
 * connection cannot be started, or the timer fires, it stores a LinkUpResult and moves to state 6.
 */
package com.elletro.android.linkup.state;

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
				handler.createLocalTimer(15000);
				handler.sendStatus(1);

				int NetworkID = handler.startConnectingToAp();
				if (NetworkID == -1) {
					handler.linkUpResult = new LinkUpResult(handler.CurrentState, -5, "NetworkID is -1", null);
					handler.enterState(6);
				}
				break;

			case EVENT_CONNECTED:
				// A connect event for any other network is ignored, so the timer keeps running.
				boolean isExpected = handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE);
				if (isExpected) {
					handler.stopTimer(handler.local_timer);
					handler.ap_net_id = handler.wifiHandler.getCurrentNetworkID();
					handler.enterState(2);
				}
				break;

			case EVENT_OPERATION_TIME_OUT:
				handler.linkUpResult = new LinkUpResult(handler.CurrentState, 2, (ResultJSON) null);
				handler.enterState(6);
				break;

			default:
				break;
		}
	}
}
