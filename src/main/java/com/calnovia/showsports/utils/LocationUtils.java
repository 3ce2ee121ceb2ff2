/*
 * Passes each Baidu location fix to a caller-set LocationCallBackListener. start() begins
 * requests, and the inner listener, after delivering each fix, decides whether the client keeps
 * running. The listener should be set before start(), because a fix that arrives with none set is
 * dropped.
 */
package com.calnovia.showsports.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {

    private LocationClient mLocClient;
	private LocationCallBackListener myListener;
	/**
	 * Package-private, and read by MyLocationListenner on every fix.
	 */
	boolean isLastLoc = false;
    /**
     * new一个定位客户端
     *
     * @param context 上下文
     */
    public LocationUtils(Context context) {
        // 创建LocationClient实例
        mLocClient = new LocationClient(context);
        // 注册监听函数
        mLocClient.registerLocationListener(new MyLocationListenner());
        // 声明LocationClientOption对象，用于配置定位SDK的参数
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为1000ms
        option.setScanSpan(1000);
		//设置超时时间的毫秒数
		option.setTimeOut(2000);

        mLocClient.setLocOption(option);
    }

	/**
	 * 设置是否持续定位，为false时收到一次定位结果后停止
	 * @param isLastLoc 默认false
	 */
	public void setLastLoc(boolean isLastLoc){
		this.isLastLoc = isLastLoc;
	}

	/**
	 * 添加监听
	 *
	 * @param myListener
	 */
	public void setLocationCallBackListener(LocationCallBackListener myListener){
		this.myListener = myListener;
	}

	/**
	 * 开始定位
	 */
	public void start(){
		mLocClient.start();
	}

	/**
	 * 结束
	 */
	public void stop() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	public interface LocationCallBackListener{
		void LocalSucc(BDLocation location);
	}


    /**
     * 实现定位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs the callback before any stop, so the listener always sees the fix that ends a
            // one-shot session.
            if (myListener != null) {
				myListener.LocalSucc(location);
            }
			// With isLastLoc false, the 1000 ms scan interval yields a single callback per start()
			// call.
			if (!isLastLoc) {
				if(mLocClient != null)
					mLocClient.stop();
			}
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
