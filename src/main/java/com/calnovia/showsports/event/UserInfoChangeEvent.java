/*
 * Event object with no fields; only its type carries meaning.
 */
package com.calnovia.showsports.event;

public class UserInfoChangeEvent {

	public UserInfoChangeEvent() {}
}
