package com.calnovia.polites;

/**
 * Allow creator to get notified of getView position and scale.
 *
 */
public interface GestureImageViewListener {
	
	/**
	 * getView the position of the top-left getView when it is scaled.
	 *
	 *
	 * @param x
	 * @param y
	 */
	public void onPosition(float x, float y);
	
	/**
	 * getView the image scale, 1.0 is actual size.
	 * 
	 * @param scale
	 */
	public void onScale(float scale);

    /**
     * Every implementer must provide this callback as well as position and scale.
     */
    public void onTouch(float x,float y);
}
