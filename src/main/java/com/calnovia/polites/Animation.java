package com.calnovia.polites;

/**
 * Stepped repeatedly with an elapsed time; returning false ends the animation.
 */
public interface Animation {

	/**
	 * Returns true if animation should continue
	 * 
	 * @param view
	 * @param timeElapsed
	 * @return true if animation should continue
	 */
	public boolean update(GestureImageView view, long timeElapsed);

}
