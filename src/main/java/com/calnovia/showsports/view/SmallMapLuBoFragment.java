/*
 * Shows a small Baidu map with the zoom and scale controls hidden and rotation, tilt and compass
 * turned off. It forwards the fragment's pause, resume and destroy to the MapView as that SDK
 * expects.
 */
package com.calnovia.showsports.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.calnovia.showsports.R;

public class SmallMapLuBoFragment extends Fragment {
    MapView mvMainMapView;
    private View mContentView;
    private Activity mContext;
    private BaiduMap mBaiduMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // onResume, onPause and onDestroy use the fields set here, so they rely on onCreateView
        // having run.
        mContentView = inflater.inflate(R.layout.fragment_small_map, null);
        initBaiduMap();
        return mContentView;
    }


    private void initBaiduMap() {
        mvMainMapView = (MapView) mContentView.findViewById(R.id.mvSmallMap);
        mvMainMapView.showZoomControls(false);
        mvMainMapView.showScaleControl(false);
        mBaiduMap = mvMainMapView.getMap();
        UiSettings mUiSettings=mBaiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
    }


    @Override
    public void onPause() {
        mvMainMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mvMainMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location layer is turned off before the MapView is destroyed, and the view is then
        // cleared so it is not used again.
        mBaiduMap.setMyLocationEnabled(false);
        mvMainMapView.onDestroy();
        mvMainMapView = null;
    }

}
