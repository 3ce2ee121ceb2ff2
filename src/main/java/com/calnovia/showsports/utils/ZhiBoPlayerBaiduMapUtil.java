/*
 * Drives a Baidu MapView for a given ZhiboMovie. The constructor locks the view's controls and
 * gestures, centers the map on the movie's stored coordinates, then asks the server for locations
 * for the movie's activity id. The host must forward its pause, resume and destroy events to the
 * matching methods. onDestroy must come last, because it destroys the view and clears the
 * reference to it.
 */
package com.calnovia.showsports.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.calnovia.showsports.bean.ZhiboMovie;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ZhiBoPlayerBaiduMapUtil {

    private Context mContext;
    private ZhiboMovie movie;
    private BaiduMap mBaiduMap;
    private MapView mvMainMapView;

    /**
     * The map must be taken from the view first, because initFirstLocation moves the camera
     * through mBaiduMap.
     */
    public ZhiBoPlayerBaiduMapUtil(Context mContext, MapView mvRightMapView, ZhiboMovie info) {
        this.mContext = mContext;
        this.movie = info;
        this.mvMainMapView = mvRightMapView;
        this.mBaiduMap = mvRightMapView.getMap();
        this.initBaiduMap();

        //设置地图默认位置
        this.initFirstLocation();

        //获取到主播当前位置
        this.getLocation();
    }


    /**
     * Hides the zoom and scale controls and disables the rotate and overlook gestures and the
     * compass.
     */
    private void initBaiduMap(){
        mvMainMapView.showZoomControls(false);
        mvMainMapView.showScaleControl(false);
        mBaiduMap = mvMainMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
    }

    private void initFirstLocation(){
        // A latitude or longitude of exactly 0 is treated as not set, and the map then keeps its
        // default position. Otherwise the map jumps to that point at zoom level 8.
        if(movie != null && movie.getLatitude() !=0 && movie.getLongitude() !=0){
            LogUtil.e("初始化直播播放器地图坐标==>"+movie.getLatitude()+"|"+movie.getLongitude());
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(movie.getLatitude(),movie.getLongitude()), 8f);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
    }

    private void getLocation(){
        Map<String, String> map = new HashMap<>();
        // No request is made without a movie; the request carries only the activity id.
        if(movie != null){
            map.put("activityId", movie.getActivityId());
            new NetTool().sendByGet("http://dev.sample-host.example:8010/ss/geo/getLocations", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("addUser==>", "" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    // Only a server_status of "200" counts as success. Any other status shows the
                    // server's error text as a toast, if there is one.
                    if ("200".equals(status)) {
                        JSONObject dataObj = JsonTools.getJSONObject(jobj, "data");
                        String longitude = JsonTools.getString(jobj, "longitude");
                        String latitude = JsonTools.getString(jobj, "latitude");
                        String addTime = JsonTools.getString(jobj, "time");


                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        if (!TextUtils.isEmpty(server_error)) {
                            Utils.showToast(mContext, server_error);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }
            });
        }
    }


    public void onPause(){
        mvMainMapView.onPause();
    }

    public void onResume(){
        mvMainMapView.onResume();
    }

    /**
     * Turns off the location layer before the view is destroyed and released.
     */
    public void onDestroy(){
        mBaiduMap.setMyLocationEnabled(false);
        mvMainMapView.onDestroy();
        mvMainMapView = null;
    }
}
