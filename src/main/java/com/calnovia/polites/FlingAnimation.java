/*
 * Advances a fling one frame at a time: each update turns the current velocity into a displacement
 * for the elapsed time, shrinks the velocity by a fixed factor and reports to the listener.
 */
package com.calnovia.polites;

public class FlingAnimation implements Animation{
	
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10f;
	private FlingAnimationListener listener;
	
	public boolean update(GestureImageView view, long timeElapsed) {
		
		float timeElapsedSeconds = timeElapsed / 1000f;
		
		float moveX = velocityX * timeElapsedSeconds;
		float moveY = velocityY * timeElapsedSeconds;
		
		// Decay is applied per call, not per second: at the default 0.95 a velocity of 1000
		// becomes 950, then 902.5.
		velocityX *= factor;
		velocityY *= factor;
		
		// The fling goes on while either axis is above threshold, so a purely horizontal one glides.
		boolean continueAnimation = Math.abs(velocityX)>threshold || Math.abs(velocityY)>threshold;
		if(listener!=null){
			listener.onMove(moveX, moveY);
			if(!continueAnimation){
				listener.onComplete();
			}
		}
		
		return continueAnimation;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}
