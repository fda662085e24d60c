/*
 * Base of the link-up states: each one holds the shared LinkUpHandler and reacts to the events it
 * is given.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;

public abstract class State {

	protected LinkUpHandler handler;

	public State(LinkUpHandler linkUpHandler) {
		this.handler = linkUpHandler;
	}

	public abstract void handleEvent(LinkUpHandler.LinkUpEvent event);
}
