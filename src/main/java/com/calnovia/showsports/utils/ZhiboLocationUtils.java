/*
 * Tracks the device location and reports it to the server on a fixed timer. Each fix from
 * LocationUtils is cached in the location field and passed to both map fragments, while the user
 * id arrives asynchronously with the authorization token. start begins locating and starts a
 * Handler loop that calls upLocation every 5 seconds; stop cancels the loop and the locating.
 * destory does the same and then clears the handler, so it must be the last call.
 */
package com.calnovia.showsports.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.calnovia.showsports.view.SmallMapZhiboFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ZhiboLocationUtils {

    private Context mContext;
    private LocationUtils mLocationUtils;
    private SmallMapZhiboFragment smallMapZhiboFragment;
    private SmallMapZhiboFragment bigMapZhiboFragment;

    public ZhiboLocationUtils(Context mContext,
                              SmallMapZhiboFragment smallMapZhiboFragment,
                              SmallMapZhiboFragment bigMapZhiboFragment) {
        this.mContext = mContext;
        this.smallMapZhiboFragment = smallMapZhiboFragment;
        this.bigMapZhiboFragment = bigMapZhiboFragment;

        mLocationUtils = new LocationUtils(mContext);
        mLocationUtils.setLastLoc(true);
        // Null fixes are ignored, so the cached field and both fragments only receive non-null
        // locations.
        mLocationUtils.setLocationCallBackListener(new LocationUtils.LocationCallBackListener() {
            @Override
            public void LocalSucc(BDLocation location) {
                if (location != null) {
                    ZhiboLocationUtils.this.location = location;
                    smallMapZhiboFragment.locationChange(location);
                    bigMapZhiboFragment.locationChange(location);
                }
            }
        });

        // The token arrives asynchronously, and upLocation sends nothing until a "200" status sets
        // userid. Any other status shows a login prompt instead.
        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                if (!StringUtils.isEqualIgnoreCase("200",status)) {
                    Utils.showToast(mContext,"请先登录！");
                }else {
                    userid = uid;
                }
            }
        });
    }

    private String userid;

    public void start() {
        mLocationUtils.start();
        // The first upload is tried at once; each handling of message 1 then queues the next.
        handler.sendEmptyMessage(1);
    }

    public void stop(){
        handler.removeMessages(1);
        mLocationUtils.stop();
    }

    public void destory() {
        mLocationUtils.stop();
        handler.removeMessages(1);
        handler = null;
    }

    BDLocation location;
    // what 1: upload the location and reschedule every 5 seconds; what 2: stop
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    upLocation();
                    handler.sendEmptyMessageDelayed(1, 5 * 1000);
                    break;
                case 2:
                    stop();
                    break;
                default:
                    break;
            }
        }
    };

    private void upLocation(){
        // Skipped until there is both a fix with a nonzero longitude and a user id. The timer
        // keeps running either way, so a later tick uploads once both are present.
        if (location != null && location.getLongitude() != 0 && userid != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", "" + userid);
            map.put("latitude", "" + location.getLatitude());
            map.put("longitude", "" + location.getLongitude());
            map.put("time", "" + StringUtils.getLocThisTimeStamp());
            new NetTool().sendByGet("http://dev.sample-host.example:8010/ss/geo/saveLocation", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LogUtil.e("upLocation==>" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    if ("200".equals(status)) {
                        JSONObject dataObj = JsonTools.getJSONObject(jobj, "data");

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
}
