/*
 * Event holding a video type, which stays -100 until setVideoType is called.
 */
package com.calnovia.showsports.event;

public class FlashMyMovieEvent {

	int videoType = -100;

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

}
