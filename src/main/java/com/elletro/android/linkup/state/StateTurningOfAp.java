/*
 * Tells the device to turn off its access point while the phone is still on the device's network,
 * resending on HTTP failure, then moves to reconnecting to the user's Wi-Fi. It does not touch
 * linkUpResult, so the DD_RESULT_OK stored by StateWaitingForIp is what gets reported.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateTurningOfAp extends State {
	public StateTurningOfAp(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {

			case EVENT_STATE_ENTERED:

				// If the phone has already left the device network, the request cannot reach the
				// device, so the state is skipped.
				if (handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)) {
					handler.createLocalTimer(LinkUpHandler.TURN_OF_AP_TIMER);
					handler.sendStatus(LinkUpController.STATUS_TURING_OF_AP);
					handler.sendTurnOfAP();
				} else {
					// Not connected to device wifi
					handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				}
				break;

			case EVENT_HTTP_OK:
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				break;

			case EVENT_HTTP_TIMEOUT:
			case EVENT_HTTP_ERROR:
				handler.sendTurnOfAP();
				break;

			case EVENT_OPERATION_TIME_OUT:
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				break;

			default:
				break;
		}
	}

}
