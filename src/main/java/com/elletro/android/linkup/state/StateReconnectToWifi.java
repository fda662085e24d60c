/*
 * Returns the phone to the SSID_WIFI network. If it is already there it goes straight to state 7;
 * otherwise it starts reconnecting under a 5-second timer. Each connect event then either finds
 * the right SSID and enters state 7 or tries again, and the timeout also enters state 7.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;

public class StateReconnectToWifi extends State {
	public StateReconnectToWifi(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		boolean isExpected;
		switch (event) {
		
		case EVENT_STATE_ENTERED:
			
			handler.sendStatus(6);
			isExpected = handler.wifiHandler.isExpectedNetwork(handler.SSID_WIFI);
			if (isExpected) {
				handler.enterState(7);
			} else {
				// Starting timer to give up reconnecting after 5 seconds
				handler.createLocalTimer(5000);

				handler.startConnectingToOriginalNet();
			}
			break;

		case EVENT_CONNECTED:
			isExpected = handler.wifiHandler.isExpectedNetwork(handler.SSID_WIFI);
			if (isExpected) {
				handler.enterState(7);
			} else {
				handler.startConnectingToOriginalNet();
			}
			break;

		case EVENT_OPERATION_TIME_OUT:
			handler.enterState(7);
			break;

		default:
			break;
		}
	}

}
