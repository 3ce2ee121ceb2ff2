/* Stand-in for the Baidu Location SDK's LocationClient (a device service): hands on to Android's
 * LocationManager (network provider, plus GPS when the option opens it, on the main looper). Each
 * fix becomes a BDLocation for the registered listeners: once per start() when the scan span is
 * under 1000 ms, otherwise every span until stop(). With no fix within the option's time-out, the
 * newest last known location is handed on, if there is one. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            Location best = null;
            for (String provider : providers()) {
                try {
                    Location last = mManager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, provider + ": " + e);
                }
            }
            if (best != null) {
                deliver(best);
            }
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** Takes effect at the next start(). */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        long minTime = isOnce() ? 0 : mOption.scanSpan;
        for (String provider : providers()) {
            try {
                mManager.requestLocationUpdates(provider, minTime, 0, mFixListener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no such provider, or no location permission
                Log.w(TAG, provider + ": " + e);
            }
        }
        mHandler.postDelayed(mTimeOut, mOption.timeOut);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mTimeOut);
        mManager.removeUpdates(mFixListener);
    }

    private boolean isOnce() {
        return mOption.scanSpan < 1000;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void deliver(Location fix) {
        if (!mStarted) {
            return;
        }
        mHandler.removeCallbacks(mTimeOut);
        if (isOnce()) {
            stop();
        }
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
