/*
 * Carries no data; its arrival alone signals the change.
 */
package com.calnovia.showsports.event;

/**
 * 好友列表被修改的事件
 */
public class FrendListChangeEvent {

	public FrendListChangeEvent() {}
}
