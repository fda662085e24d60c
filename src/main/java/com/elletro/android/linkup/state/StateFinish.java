/*
 * Ends a run by stopping the timer, reporting whether the phone is back on the target Wi-Fi, and
 * handing the stored result to the callback. It then returns to idle and unregisters the broadcast
 * receiver that idle registered at start.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpController;
import com.elletro.android.linkup.LinkUpHandler;
import com.elletro.android.linkup.LinkUpResult;

public class StateFinish extends State {
	public StateFinish(LinkUpHandler linkUpHandler)
	{
		super(linkUpHandler);
	}

	@Override 
	public void handleEvent(LinkUpHandler.LinkUpEvent event) {
		
		
		LinkUpResult result;

		
		switch (event) {

		case EVENT_STATE_ENTERED:
			handler.stopTimer(handler.local_timer);
			if (handler.wifiHandler.isExpectedNetwork(handler.SSID_WIFI)) {
				handler.sendStatus(LinkUpController.STATUS_FINISHED_WITH_CONNECTION);
			} else {
				handler.sendStatus(LinkUpController.STATUS_FINISHED_WITHOUT_CONNECTION);
			}
			
			// The result is read before entering STATE_IDLE, because idle's entry nulls
			// linkUpResult.
			result = handler.linkUpResult;
			
			
			// A positive result code goes to onReceived; zero or below is treated as an error and
			// goes to onError.
			if ( result.getResultCode() > 0){
				handler.callback.onReceived(result.getState(), result.getResultCode(), result.getResult());
			} else {
				handler.callback.onError(	result.getState(), result.getErrorCode(), result.getErrorMsg(), result.getEx());				
			}
			handler.enterState(LinkUpController.STATE_IDLE);
			handler.wifiHandler.unregistrateBroadcastReceiver(handler.mActivity);
			break;

		default:
			break;
	}
	}
	

}
