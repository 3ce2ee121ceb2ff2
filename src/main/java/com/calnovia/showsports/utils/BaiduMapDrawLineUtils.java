package com.calnovia.showsports.utils;

import android.app.Activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Draws a longitude/latitude grid over the area the map shows. The spacing is the smallest step
 * below that leaves at most MAX_LINES lines each way; lines fall on whole multiples of it.
 */
public class BaiduMapDrawLineUtils {

	private static final double[] STEPS = {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 15, 30};
	private static final int MAX_LINES = 8;
	private static final int LINE_COLOR = 0x99FFFFFF;

	private BaiduMap mBaiduMap;
	private boolean mShowGrid;
	private int mLineWidth;
	private ArrayList<Overlay> mLines = new ArrayList<>();

	/**
	 * @param showGrid false leaves the map without grid lines
	 */
	public BaiduMapDrawLineUtils(Activity context, BaiduMap baiduMap, boolean showGrid) {
		mBaiduMap = baiduMap;
		mShowGrid = showGrid;
		mLineWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Replaces the grid with one for the area shown now. Draws nothing while the map has no size
	 * (no bound yet) or shows a single point.
	 */
	public void getDrawGridOnMap() {
		for (int i = 0; i < mLines.size(); i++) {
			mLines.get(i).remove();
		}
		mLines.clear();

		LatLngBounds bound = mBaiduMap.getMapStatus().bound;
		if (!mShowGrid || bound == null) {
			return;
		}
		LatLng lb = new LatLng(MapCalUtils.formatLat(bound.southwest.latitude), MapCalUtils.formatLng(bound.southwest.longitude));
		LatLng rt = new LatLng(MapCalUtils.formatLat(bound.northeast.latitude), MapCalUtils.formatLng(bound.northeast.longitude));
		if (MapCalUtils.isPoint(lb, rt)) {
			return;
		}
		double span = Math.max(rt.latitude - lb.latitude, rt.longitude - lb.longitude);
		double step = STEPS[STEPS.length - 1];
		for (int i = 0; i < STEPS.length; i++) {
			if (span / STEPS[i] <= MAX_LINES) {
				step = STEPS[i];
				break;
			}
		}
		ArrayList<Double> longitudes = gridValues(lb.longitude, rt.longitude, step, 180);
		ArrayList<Double> latitudes = gridValues(lb.latitude, rt.latitude, step, 90);
		if (longitudes.size() < 2 || latitudes.size() < 2) {
			return;
		}
		for (WGline line : MapCalUtils.getLines(MapCalUtils.getPoints(longitudes, latitudes))) {
			mLines.add(mBaiduMap.addOverlay(new PolylineOptions().points(line.getPoints())
					.color(LINE_COLOR).width(mLineWidth)));
		}
	}

	/** For a map that has settled: the grid for the area it shows now. */
	public void mapStateChangeFinish() {
		getDrawGridOnMap();
	}

	/** Multiples of step from the one at or below min to the one at or above max, within ±limit. */
	private static ArrayList<Double> gridValues(double min, double max, double step, double limit) {
		ArrayList<Double> values = new ArrayList<>();
		for (long k = (long) Math.floor(min / step); k <= (long) Math.ceil(max / step); k++) {
			double value = Math.round(k * step * 1e6) / 1e6;
			if (Math.abs(value) <= limit) {
				values.add(value);
			}
		}
		return values;
	}
}
