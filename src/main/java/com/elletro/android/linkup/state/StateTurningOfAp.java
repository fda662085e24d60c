/*
 * Asks the device to turn off its access point while the phone is on the device network, under a
 * 10-second timer. HTTP failures resend the request; success, the timeout, or being on another
 * network all lead to state 6.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;

public class StateTurningOfAp extends State {
	public StateTurningOfAp(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		boolean isExpected;

		switch (event) {

			case EVENT_STATE_ENTERED:

				isExpected = handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE);
				if (isExpected) {
					handler.createLocalTimer(10000);
					handler.sendStatus(4);
					handler.sendTurnOfAP();
				} else {
					// Not connected to device wifi
					handler.enterState(6);
				}
				break;

			case EVENT_HTTP_OK:
				handler.enterState(6);
				break;

			case EVENT_HTTP_TIMEOUT:
			case EVENT_HTTP_ERROR:
				handler.sendTurnOfAP();
				break;

			case EVENT_OPERATION_TIME_OUT:
				handler.enterState(6);
				break;

			default:
				break;
		}
	}

}
