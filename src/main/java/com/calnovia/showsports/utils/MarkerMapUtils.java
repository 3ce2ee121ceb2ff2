package com.calnovia.showsports.utils;

import android.app.Activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.calnovia.showsports.R;
import com.calnovia.showsports.bean.ZhiboMovie;

/**
 * One map marker for one live, at the live's position. It starts unselected; getImage switches
 * its icon between the normal and the selected state.
 */
public class MarkerMapUtils {

	private ZhiboMovie mZhiboMovie;
	private Marker mMarker;
	private BitmapDescriptor mNormalIcon;
	private BitmapDescriptor mSelectedIcon;

	public MarkerMapUtils(Activity context, BaiduMap baiduMap, ZhiboMovie movie) {
		mZhiboMovie = movie;
		mMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(movie.getPoint())
				.icon(getIcon(0)).zIndex(0));
	}

	/**
	 * 0 normal, 1 selected: gives the marker that state's icon and returns it. Does nothing to the
	 * map after destory().
	 */
	public BitmapDescriptor getImage(int state) {
		BitmapDescriptor icon = getIcon(state);
		if (mMarker != null) {
			mMarker.setIcon(icon);
		}
		return icon;
	}

	private BitmapDescriptor getIcon(int state) {
		if (state == 1) {
			if (mSelectedIcon == null) {
				mSelectedIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhobo_kaishi);
			}
			return mSelectedIcon;
		}
		if (mNormalIcon == null) {
			mNormalIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhobo_dian);
		}
		return mNormalIcon;
	}

	/** Null after destory(). */
	public Marker getMarker() {
		return mMarker;
	}

	public ZhiboMovie getZhiboMovie() {
		return mZhiboMovie;
	}

	/** Takes the marker off the map. */
	public void destory() {
		if (mMarker != null) {
			mMarker.remove();
			mMarker = null;
		}
	}
}
