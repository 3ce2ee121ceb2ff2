/*
 * Receives each frame's fling displacement, then one completion call.
 */
package com.calnovia.polites;

public interface FlingAnimationListener {
	
	public void onMove(float x, float y);
	
	public void onComplete();

}
