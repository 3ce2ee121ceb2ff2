/*
 * Shows a small Baidu TextureMapView with rotation and overlook gestures, compass, zoom buttons
 * and scale bar turned off, and marks positions that the host passes in. The control button only
 * forwards clicks to an OnChangeSizeListener set by the host, while setIsSmallMap swaps that
 * button's icon. locationChange centres the map at zoom 12 on the first fix and adds a marker
 * whenever the coordinates differ from the previous call. setIsSmallMap and locationChange rely on
 * mContentView and mBaiduMap, so they need onCreateView to have run first. The map view is paused,
 * resumed and destroyed along with the fragment.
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

public class SmallMapZhiboFragment extends Fragment
{
    private View mContentView;

    private BaiduMap mBaiduMap;
    private TextureMapView mvMainMapView;
    private Activity mContext;
    private OnChangeSizeListener mOnChangeSizeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        // A null parent means the root's layout params are not resolved against the container; the
        // framework attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.fragment_zhibo_small_map,null);
        // Must follow inflation, because it looks up the map view inside mContentView.
        initBaiduMap();

        mContentView.findViewById(R.id.ibControlMap).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks that arrive before a listener is set are dropped.
                if(mOnChangeSizeListener!=null)
                {
                    mOnChangeSizeListener.changeSize();
                }
            }
        });
        return mContentView;
    }

    /**
     * True shows player_large and false shows player_small; a call before onCreateView would
     * dereference a null mContentView.
     */
    public void setIsSmallMap(boolean isSmallMap)
    {
        ImageView ibControlMap = ((ImageView)mContentView.findViewById(R.id.ibControlMap));

        if(isSmallMap)
            ibControlMap.setImageResource(R.mipmap.player_large);
        else
            ibControlMap.setImageResource(R.mipmap.player_small);
    }


    /**
     * Called once from onCreateView; it caches the view and its BaiduMap for locationChange and
     * the lifecycle callbacks.
     */
    private void initBaiduMap()
    {
        mvMainMapView = (TextureMapView)mContentView.findViewById(R.id.mvSmallMap);
        mvMainMapView.showZoomControls(false);
        mvMainMapView.showScaleControl(false);

        mBaiduMap = mvMainMapView.getMap();

        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);

        mUiSettings.setCompassEnabled(false);



    }


    /**
     * Previous fix, compared with the next one so repeated coordinates add no extra marker.
     */
    BDLocation mLastLocation;
    /**
     * Stays true until the first fix has moved the camera, so later fixes never re-centre the map.
     */
    private boolean isFirestLoc=true;

    /**
     * Trace: a first call at (30.5, 114.3) centres at zoom 12 and adds a marker, since
     * mLastLocation is null. A repeat at (30.5, 114.3) adds nothing. A call at (30.6, 114.3) adds
     * a second marker, and the first one stays because no overlay is removed. The check uses exact
     * double equality, so any change in the last digit counts as a new position.
     */
    public void locationChange(BDLocation location )
    {
        LatLng locData = new LatLng(location.getLatitude(), location.getLongitude());
        if (isFirestLoc) {
            isFirestLoc = false;
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(locData, 12f);
            mBaiduMap.setMapStatus(status);
        }

        if(mLastLocation==null || mLastLocation.getLatitude()!=location.getLatitude() || mLastLocation.getLongitude()!=location.getLongitude())
        {
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhobo_dian);

            OverlayOptions markerOptions = new MarkerOptions().position(locData).icon(mCurrentMarker)
                    .zIndex(0);
            mBaiduMap.addOverlay(markerOptions);
            LogUtil.e("添加了新的定位marker====>"+location.getLatitude()+"|"+location.getLongitude());
        }
        // Updated even when no marker was added.
        mLastLocation=location;
    }

    @Override
    public void onPause()
    {
        if(mvMainMapView!=null)
        {
            mvMainMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        mvMainMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Turns off the my-location layer before the map view is destroyed and its reference
        // cleared.
        mBaiduMap.setMyLocationEnabled(false);
        mvMainMapView.onDestroy();
        mvMainMapView=null;

        super.onDestroy();
    }

    public OnChangeSizeListener getOnChangeSizeListener()
    {
        return mOnChangeSizeListener;
    }

    public void setOnChangeSizeListener(OnChangeSizeListener onChangeSizeListener)
    {
        this.mOnChangeSizeListener = onChangeSizeListener;
    }

    /**
     * Fired on every click of the control button with no arguments, so the implementer decides
     * which size change to make.
     */
    public interface OnChangeSizeListener
    {
        void changeSize();

    }


}
