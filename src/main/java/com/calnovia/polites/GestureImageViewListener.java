package com.calnovia.polites;

/**
 * Allow creator to get notified of image position and scale.
 *
 */
public interface GestureImageViewListener {
	
	/**
	 * Gives the position of the top-left corner of the image when it is scaled.
	 *
	 *
	 * @param x
	 * @param y
	 */
	public void onPosition(float x, float y);
	
	/**
	 * Gives the image scale, 1.0 is actual size.
	 * 
	 * @param scale
	 */
	public void onScale(float scale);

    /**
     * Every implementer must provide this callback as well as position and scale.
     */
    public void onTouch(float x,float y);
}
