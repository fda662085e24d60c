/*
 * Asks the device to clear its configuration while the phone is still on the device's network,
 * then moves on to reconnecting to the user's Wi-Fi whether or not the request succeeds. It leaves
 * linkUpResult untouched, so the outcome recorded by the earlier state is the one finally
 * reported.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateClearDeviceAP extends State {
	public StateClearDeviceAP(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {

			case EVENT_STATE_ENTERED:
				// Without the device network the clear request cannot reach the device, so the
				// step is skipped.
				if (handler.wifiHandler.isExpectedNetwork(handler.SSID_DEVICE)) {
					handler.createLocalTimer(LinkUpHandler.CLEAR_TIMER);
					handler.sendStatus(LinkUpController.STATUS_CLEARING_DEVICE_AP);
					handler.sendClearConfig();
				} else {
					// Reconnect to wifi
					handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				}
				break;

			case EVENT_HTTP_OK:
				handler.stopTimer(handler.local_timer);
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				break;

			case EVENT_HTTP_TIMEOUT:
			case EVENT_HTTP_ERROR:
				// Failed requests are resent until EVENT_OPERATION_TIME_OUT ends the state.
				handler.sendClearConfig();
				break;

			case EVENT_OPERATION_TIME_OUT:
				handler.enterState(LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI);
				break;

			default:
				break;
		}
	}
}
