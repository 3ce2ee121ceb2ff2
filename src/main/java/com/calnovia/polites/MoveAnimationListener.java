/*
 * Callback that receives a movement offset along x and y.
 */
package com.calnovia.polites;

public interface MoveAnimationListener {
	
	public void onMove(float moveX, float moveY); 

}
