/*
 * Waits for EVENT_START and either begins a run or, when the parameters are invalid, jumps
 * straight to finishing. On entry it wipes all per-run handler fields so that nothing from a
 * previous run leaks into the next.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;

public class StateIdle extends State {

	public StateIdle(LinkUpHandler linkUpHandler) {
		super(linkUpHandler);
	}

	@Override
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		switch (event) {
		case EVENT_START:
			if (handler.hasValidParameters()) {
				// The receiver registered here is unregistered in StateFinish, which every run
				// passes through.
				handler.wifiHandler.registrateBroadcastReceiver(handler.mActivity);
				handler.sendStatus(LinkUpController.STATUS_STARTED);
				
				// Remembered so that the reconnect state can return to the network the phone was
				// on before the run.
				handler.original_net_id = handler.wifiHandler.getCurrentNetworkID();

				handler.enterState(LinkUpController.STATE_CONNECTING_TO_DEVICE);
			} else {
				handler.enterState(LinkUpController.STATE_FINISHED);
			}
			break;
		case EVENT_STATE_ENTERED:

			// Reset parameters
			handler.SSID_WIFI = null;
			handler.PWD_WIFI  = null;
			handler.SSID_DEVICE = null;
			handler.StationIP  = "";
			handler.TOKEN = null;
			handler.PRODUCT_KEY = null;
			// SSL is on by default for each new run.
			handler.using_ssl = true;
			handler.original_net_id = -1;
			handler.linkUpResult = null;

		default:
			break;
		}
	}

}
