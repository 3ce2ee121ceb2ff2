/*
 * Callback that receives a zoom focus point and scale, then a completion call.
 */
package com.calnovia.polites;

public interface ZoomAnimationListener {
	
	public void onZoom(float x, float y, float scale);
	
	public void onComplete();

}
