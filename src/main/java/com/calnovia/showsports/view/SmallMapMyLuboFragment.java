/*
 * Shows a small map on a TextureMapView that marks each new position passed to locationChange,
 * plus a button whose click is handed to OnChangeSizeListener; the fragment does not resize
 * itself. The first fix centres the map at zoom 12, and later fixes only add markers.
 * setIsSmallMap only swaps the button icon to match the size the caller chose, and pause, resume
 * and destroy are forwarded to the map view.
 */
package com.calnovia.showsports.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.calnovia.showsports.R;

import org.xutils.common.util.LogUtil;

public class SmallMapMyLuboFragment extends Fragment {
    private View mContentView;
    private Activity mContext;
    private TextureMapView mvMainMapView;
    private BaiduMap mBaiduMap;
    /**
     * Cleared by the first locationChange call, so the camera is moved only once and later fixes
     * do not recentre the map.
     */
    private boolean isFirestLoc = true;
    BDLocation mLastLocation;

    private OnChangeSizeListener mOnChangeSizeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_zhibo_small_map, null);
        initBaiduMap();
        mContentView.findViewById(R.id.ibControlMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChangeSizeListener != null) {
                    mOnChangeSizeListener.changeSize();
                }
            }
        });
        return mContentView;
    }

    /**
     * Reads mContentView, so it must be called after onCreateView. A small map shows player_large,
     * and any other state shows player_small.
     */
    public void setIsSmallMap(boolean isSmallMap) {
        ImageView ibControlMap = (ImageView) mContentView.findViewById(R.id.ibControlMap);
        if (isSmallMap) {
            ibControlMap.setImageResource(R.mipmap.player_large);
        } else {
            ibControlMap.setImageResource(R.mipmap.player_small);
        }
    }


    private void initBaiduMap() {
        mvMainMapView = (TextureMapView) mContentView.findViewById(R.id.mvSmallMap);
        mvMainMapView.showZoomControls(false);
        mvMainMapView.showScaleControl(false);
        mBaiduMap = mvMainMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
    }

    /**
     * Markers accumulate. Calling with (30.0, 120.0) twice adds one marker, and a third call with
     * (30.1, 120.0) adds a second marker while the first stays.
     */
    public void locationChange(BDLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (isFirestLoc) {
            isFirestLoc = false;
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng,
                    (float) 12.0);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
        // Coordinates are compared exactly as doubles, so any change in either value, however
        // small, counts as a new position.
        if (mLastLocation == null || (mLastLocation.getLatitude() != location.getLatitude() ||
                mLastLocation.getLongitude() != location.getLongitude())) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhobo_dian);
            OverlayOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .zIndex(0);
            mBaiduMap.addOverlay(markerOptions);
            LogUtil.e("添加了新的定位marker====>" + location.getLatitude() + "|" + location.getLongitude());
        }


        // Stored on every call, even when nothing was added, so the next call compares against the
        // latest fix.
        mLastLocation = location;
    }


    @Override
    public void onPause() {
        // onPause tolerates a map view that onDestroy has cleared, while onResume assumes it is
        // still set.
        if (mvMainMapView != null)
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
        // As in the plain map fragment, the location layer is turned off before the map view is
        // destroyed and cleared.
        mBaiduMap.setMyLocationEnabled(false);
        mvMainMapView.onDestroy();
        mvMainMapView = null;
        super.onDestroy();
    }

    public OnChangeSizeListener getOnChangeSizeListener() {
        return mOnChangeSizeListener;
    }

    public void setOnChangeSizeListener(OnChangeSizeListener mOnChangeSizeListener) {
        this.mOnChangeSizeListener = mOnChangeSizeListener;
    }

    public interface OnChangeSizeListener {
        void changeSize();
    }
}
