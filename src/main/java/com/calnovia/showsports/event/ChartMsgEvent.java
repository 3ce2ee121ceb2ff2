/*
 * Wraps one Rong IM Message as an event object; the no-argument constructor leaves it null.
 */
package com.calnovia.showsports.event;

import io.rong.imlib.model.Message;

public class ChartMsgEvent {

	private Message uiMessage;

	public ChartMsgEvent() {}


	public ChartMsgEvent(Message uiMessage) {
		this.uiMessage = uiMessage;
	}

	public Message getUiMessage() {
		return uiMessage;
	}

	public void setUiMessage(Message uiMessage) {
		this.uiMessage = uiMessage;
	}
}
