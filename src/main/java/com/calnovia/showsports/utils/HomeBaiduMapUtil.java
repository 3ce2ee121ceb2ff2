/*
 * Wraps a Baidu MapView for the home screen. It sets the map up, centres it from a one-shot
 * location fix, and keeps one MarkerMapUtils per ZhiboMovie so that a tapped marker can be
 * highlighted and reported to an OnMovieMarkerClickListener. Grid redraws through
 * BaiduMapDrawLineUtils happen when a status change finishes, and 200 ms after the map is moved,
 * by way of myHandler. Selection state lives in mSelectedMarkerMapUtils, with getImage(1) drawing
 * a selected marker and getImage(0) an unselected one. The host should forward onPause, onResume
 * and onDestroy; after onDestroy the view reference is null.
 */
package com.calnovia.showsports.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.lecloud.xutils.util.LogUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class HomeBaiduMapUtil {

	private LocationUtils mLocationUtils;
	private Activity mContext;
	private MapView mvMainMapView;

	private BaiduMap mBaiduMap;
	/**
	 * Holds its own copy of the last list passed to resetMovies, so later changes to the caller's
	 * list do not affect it.
	 */
	private ArrayList<ZhiboMovie> mZhiboList = new ArrayList<>();
	private OnMovieMarkerClickListener mOnMovieMarkerClickListener;

	BaiduMapDrawLineUtils mLeftBaiduMapDrawLineUtils;

	/**
	 * Built in the same order as mZhiboList, one entry per movie; getMarkerMapUtils searches it to
	 * map a tapped Marker back to its wrapper.
	 */
	private ArrayList<MarkerMapUtils> mMarkerMapUtilsList = new ArrayList<>();
	/**
	 * Stays null until the first marker tap or a resetMovies call with a new movie.
	 */
	MarkerMapUtils mSelectedMarkerMapUtils = null;

	/**
	 * Every message, whatever its code, triggers a grid redraw; only code 1 is sent, and onDestroy
	 * removes it.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLeftBaiduMapDrawLineUtils.getDrawGridOnMap();
		}
	};

	/**
	 * initBaiduMap must run before initLocation, because the location callback schedules
	 * myHandler, which uses mLeftBaiduMapDrawLineUtils, and that object is created in
	 * initBaiduMap.
	 */
	public HomeBaiduMapUtil(Activity context, MapView mvRightMapView) {
		super();

		this.mContext = context;
		mvMainMapView = mvRightMapView;
		mBaiduMap = mvRightMapView.getMap();

		// 地图初始化
		initBaiduMap();

		// start locUtils
		initLocation();
		mLocationUtils.start();

	}

	private void initBaiduMap() {
		// 百度地图
		mvMainMapView.showZoomControls(false);
		mvMainMapView.showScaleControl(false);
		mBaiduMap = mvMainMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

		// 设置水平方向旋转和俯仰角旋转手势
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);


		// Created before any listener is registered, so no callback can reach a null helper.
		mLeftBaiduMapDrawLineUtils = new BaiduMapDrawLineUtils(mContext, mBaiduMap, true);

		// 设置地图加载完成监听
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				LogUtil.e("地图加载完成");

				mLeftBaiduMapDrawLineUtils.getDrawGridOnMap();

			}
		});

		// 百度地图的 缩放 移动 旋转手势 监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				LogUtil.e("地图状态改变");


				mLeftBaiduMapDrawLineUtils.getDrawGridOnMap();


			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

		// 替换上面的加载完成监听
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mLeftBaiduMapDrawLineUtils.mapStateChangeFinish();
			}
		});

		// Example: tap A selects A (image 1); tapping A again returns at once, without notifying;
		// tapping B resets A to image 0, sets B to image 1 and reports B.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				if(mSelectedMarkerMapUtils == null){
					mSelectedMarkerMapUtils = getMarkerMapUtils(marker);
					mSelectedMarkerMapUtils.getImage(1);
				}else{
					MarkerMapUtils tempMarkerMapUtils = getMarkerMapUtils(marker);
					if(tempMarkerMapUtils == mSelectedMarkerMapUtils){
						return false;
					}
					mSelectedMarkerMapUtils.getImage(0);
					tempMarkerMapUtils.getImage(1);
					mSelectedMarkerMapUtils = tempMarkerMapUtils;
				}

				if(mSelectedMarkerMapUtils != null && mOnMovieMarkerClickListener != null){
					mOnMovieMarkerClickListener.onClick(mSelectedMarkerMapUtils.getZhiboMovie());
				}

				return false;
			}
		});
	}

	/**
	 * Matches by object identity against the stored Marker and returns null when no wrapper owns
	 * the marker.
	 */
	private MarkerMapUtils getMarkerMapUtils(Marker marker) {
		MarkerMapUtils markerMapUtils = null;
		for (int i = 0; i < mMarkerMapUtilsList.size(); i++) {
			if(mMarkerMapUtilsList.get(i).getMarker() == marker){
				markerMapUtils = mMarkerMapUtilsList.get(i);
				break;
			}
		}
		return markerMapUtils;
	}

	public void setOnMovieMarkerClickListener(
			OnMovieMarkerClickListener onMovieMarkerClickListener) {
		mOnMovieMarkerClickListener = onMovieMarkerClickListener;
	}

	/**
	 * setLastLoc(false) stops the client after the first fix, so the map is centred once at zoom 6
	 * and is not followed afterwards.
	 */
	private void initLocation() {
		mLocationUtils = new LocationUtils(mContext);
		mLocationUtils.setLastLoc(false);
		//设置定位成功后的回调
		mLocationUtils.setLocationCallBackListener(new LocationUtils.LocationCallBackListener() {
			@Override
			public void LocalSucc(BDLocation location) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 6);

				if (mBaiduMap != null) {
					if (update != null) {
						try {
							mBaiduMap.setMapStatus(update);
							LogUtil.e("更新定位状态");

							// The grid redraw is queued 200 ms later through the handler instead
							// of running inline after setMapStatus.
							myHandler.sendEmptyMessageDelayed(1, 200);


						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Same steps as the location callback: centre on the point at zoom 6, then redraw the grid
	 * after 200 ms.
	 */
	private void moveMapTo(LatLng latLng) {
		double latitude = latLng.latitude;
		double longitude = latLng.longitude;
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 6);

		if (mBaiduMap != null) {
			if (update != null) {
				try {
					mBaiduMap.setMapStatus(update);
					LogUtil.e("更新定位状态");
					myHandler.sendEmptyMessageDelayed(1, 200);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Removes every overlay with mBaiduMap.clear(), rebuilds all markers and selects newmovie. The
	 * selection test uses ==, so newmovie must be the same object held in zhiboList. A listener
	 * must already be set, since onClick is called without a null check.
	 */
	public void resetMovies(ArrayList<ZhiboMovie> zhiboList,ZhiboMovie newmovie) {
		mZhiboList.clear();
		mZhiboList.addAll(zhiboList);

		for (int i = 0; i < mMarkerMapUtilsList.size(); i++) {
			mMarkerMapUtilsList.get(i).destory();
		}
		mBaiduMap.clear();
		mMarkerMapUtilsList.clear();

		LogUtils.e("新来的直播用户==>"+newmovie.getUserName());
		LogUtils.e("新来的直播用户==>"+newmovie.getUserId());
		LogUtils.e("新来的直播用户==>"+newmovie.getRoomId());
		LogUtils.e("新来的直播用户==>"+newmovie.getActivityPicUrl());
		LogUtils.e("新来的直播用户==>"+newmovie.getLatitude());

		LogUtils.e("新来的直播用户==>"+mZhiboList.size());

		moveMapTo(new LatLng(newmovie.getLatitude(),newmovie.getLongitude()));

		for (int i = 0; i < mZhiboList.size(); i++) {
			MarkerMapUtils markerMapUtils = new MarkerMapUtils(mContext, mBaiduMap, mZhiboList.get(i));
			if(newmovie == mZhiboList.get(i)){
				LogUtil.e("新增初始化marker===>"+mZhiboList.get(i).getActivityPicUrl());
				markerMapUtils.getImage(1);
				mSelectedMarkerMapUtils = markerMapUtils;
				mOnMovieMarkerClickListener.onClick(newmovie);
			}else{
				markerMapUtils.getImage(0);
			}

			mMarkerMapUtilsList.add(markerMapUtils);
		}
	}
	/**
	 * Destroys and rebuilds the markers, all of them unselected. Unlike the two-argument form, it
	 * neither calls mBaiduMap.clear() nor moves the map.
	 */
	public void resetMovies(ArrayList<ZhiboMovie> zhiboList) {
		mZhiboList.clear();
		mZhiboList.addAll(zhiboList);
		LogUtils.e("========================初始化marker========================"+zhiboList.size());

		for (int i = 0; i < mMarkerMapUtilsList.size(); i++) {
			mMarkerMapUtilsList.get(i).destory();
		}
		mMarkerMapUtilsList.clear();
		flashMarkers();
	}

	/**
	 * Only appends to mMarkerMapUtilsList, so callers must clear that list first or markers end up
	 * duplicated.
	 */
	private void flashMarkers() {

		for (int i = 0; i < mZhiboList.size(); i++) {
			MarkerMapUtils markerMapUtils = new MarkerMapUtils(mContext, mBaiduMap, mZhiboList.get(i));
			markerMapUtils.getImage(0);

			mMarkerMapUtilsList.add(markerMapUtils);
		}
	}

	public void onPause() {
		mvMainMapView.onPause();
	}
	public void onResume() {
		mvMainMapView.onResume();
	}
	/**
	 * Pending redraws are removed before the map view is destroyed, so the handler cannot touch a
	 * destroyed map. Once mvMainMapView is null, onPause and onResume must not be called.
	 */
	public void onDestroy() {
		for (int i = 0; i < mMarkerMapUtilsList.size(); i++) {
			mMarkerMapUtilsList.get(i).destory();
		}
		myHandler.removeMessages(1);
		mLocationUtils.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mvMainMapView.onDestroy();
		mvMainMapView = null;
	}

	public interface OnMovieMarkerClickListener{
		void onClick(ZhiboMovie movie);
	}
}
