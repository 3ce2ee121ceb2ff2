/*
 * Holds a start and an end map coordinate as a two-point segment.
 */
package com.calnovia.showsports.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WGline {
	private LatLng pointStart;
	private LatLng pointEnd;
	
	
	public LatLng getPointStart() {
		return pointStart;
	}
	public void setPointStart(LatLng pointStart) {
		this.pointStart = pointStart;
	}
	public LatLng getPointEnd() {
		return pointEnd;
	}
	public void setPointEnd(LatLng pointEnd) {
		this.pointEnd = pointEnd;
	}
	
	/**
	 * Builds a new list in start-then-end order and leaves out any null point, so the list holds
	 * zero, one or two points.
	 */
	public List<LatLng> getPoints(){
		List<LatLng> list = new ArrayList<LatLng> ();
		if (pointStart != null) {
			list.add(pointStart);
		}
		
		if (pointEnd != null) {
			list.add(pointEnd);
		}
		return list;
	}
}
