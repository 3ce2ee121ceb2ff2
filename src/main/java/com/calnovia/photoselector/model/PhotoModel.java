/*
 * Holds one picture's file path, an optional location and a chosen flag. The selector grid flips
 * the flag on each tap and returns the chosen models as a Serializable list in its result Intent.
 */
package com.calnovia.photoselector.model;

import java.io.Serializable;

/**
 * One picture: its file path, where it was taken and whether it is chosen in the selector.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private double latitude;
	private double longitude;
	/**
	 * False until setChecked is called; the one-argument constructor leaves latitude and longitude
	 * at 0.0.
	 */
	private boolean isChecked;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public PhotoModel(String originalPath, double latitude, double longitude) {
		this.originalPath = originalPath;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
