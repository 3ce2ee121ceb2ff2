/*
 * Configures a device ("盒子") to join the current Wi-Fi and push a live stream at a chosen quality.
 * Three quality options set the bit rate and resolution. Tapping ivMyself starts a chain: fetch a
 * device id, then fetch a push URL, then build a "|"-separated config string. That string goes to
 * ConfigHeziUtils.startSendSmartConfig together with the SSID and local IP. After starting, the
 * screen opens MainActivity and finishes. The mRun flag allows only one start while the screen is
 * active; onPause clears it.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.hezi.DataUtil;
import com.calnovia.showsports.utils.ConfigHeziUtils;
import com.calnovia.showsports.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set_hezi)
public class SetHeZiActivity extends BaseActivity {
    /**
     * changeState maps these values: 1 gives VGA at "0.4", 2 gives WVGA at "0.6", and any other
     * value gives 720p at "0.8".
     */
    public static final int ZHIBO_TYPE_BIAOQING = 1;
    public static final int ZHIBO_TYPE_GAOQING = 2;
    public static final int ZHIBO_TYPE_CHAOQING = 3;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;
    @ViewInject(R.id.etWifiName)
    private EditText etWifiName;
    @ViewInject(R.id.etWifiPass)
    private EditText etWifiPass;
    @ViewInject(R.id.cbZhiboBiaoQing)
    private CheckBox cbZhiboBiaoQing;
    @ViewInject(R.id.cbZhiboChaoQing)
    private CheckBox cbZhiboChaoQing;
    @ViewInject(R.id.cbZhiboGaoQing)
    private CheckBox cbZhiboGaoQing;
    private int mThisZhiboType = ZHIBO_TYPE_BIAOQING;
    private Thread mThread;
    private boolean mRun = false;
    /**
     * The IPv4 address as the int returned by WifiInfo.getIpAddress, passed unchanged to
     * ConfigHeziUtils.
     */
    private int mLocalIp;
    private String sc_password;
    private String mWifiSsid = null;
    private String septor = "|";
    /**
     * These fields are joined in a fixed order into the config string. mDevId and mServerAddr
     * start with defaults that server replies overwrite.
     */
    String mUnknown = "6";
    String mWifiPwd = "";
    String mServerAddr ="";
    String mServerPort = "8020";
    String mDevId = "w5wgxb5s";
    private String mStreamType = "hls_tcp";
    private String mResRatio = "VGA";
    String mCodeRate = "0.4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any DataUtil setter used in startSendSmartConfig.
        DataUtil.initSP();
        x.view().inject(this);
        initView();
        // Applies the default quality so the checkboxes, mCodeRate and mResRatio agree before any
        // tap.
        changeState();
        getWifiInfo();
    }


    private void initView() {
        tvTitle.setText("配置设备");
        ivTitleRight.setVisibility(View.GONE);
        cbZhiboBiaoQing.setOnClickListener(btnsOnClickListener);
        cbZhiboChaoQing.setOnClickListener(btnsOnClickListener);
        cbZhiboGaoQing.setOnClickListener(btnsOnClickListener);
        findViewById(R.id.llZhiboBiaoQing).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.llZhiboChaoQing).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.llZhiboGaoQing).setOnClickListener(btnsOnClickListener);
    }

    /**
     * Exactly one checkbox ends up checked; the final else covers CHAOQING and any unexpected
     * value.
     */
    private void changeState() {
        if (mThisZhiboType == ZHIBO_TYPE_BIAOQING) {
            cbZhiboBiaoQing.setChecked(true);
            cbZhiboChaoQing.setChecked(false);
            cbZhiboGaoQing.setChecked(false);
            mCodeRate = "0.4";
            mResRatio = "VGA";
        } else if (mThisZhiboType == ZHIBO_TYPE_GAOQING) {
            cbZhiboBiaoQing.setChecked(false);
            cbZhiboChaoQing.setChecked(false);
            cbZhiboGaoQing.setChecked(true);
            mCodeRate = "0.6";
            mResRatio = "WVGA";
        } else {
            cbZhiboBiaoQing.setChecked(false);
            cbZhiboChaoQing.setChecked(true);
            cbZhiboGaoQing.setChecked(false);
            mCodeRate = "0.8";
            mResRatio = "720p";
        }
    }

    /**
     * Each row and its checkbox map to the same type. Because changeState then sets all three
     * boxes, tapping an already checked box cannot leave it unchecked.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llZhiboBiaoQing:
                case R.id.cbZhiboBiaoQing:
                    mThisZhiboType = ZHIBO_TYPE_BIAOQING;
                    changeState();
                    break;
                case R.id.llZhiboChaoQing:
                case R.id.cbZhiboChaoQing:
                    mThisZhiboType = ZHIBO_TYPE_CHAOQING;
                    changeState();
                    break;
                case R.id.llZhiboGaoQing:
                case R.id.cbZhiboGaoQing:
                    mThisZhiboType = ZHIBO_TYPE_GAOQING;
                    changeState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaving the screen, including the finish after a start, clears mRun so a later visit can
     * start again; ConfigHeziUtils.mRun is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopSendSmartConfig();
    }

    @Event(R.id.back)
    private void back(View v) {
        finish();
    }

    @Event(R.id.ivMyself)
    private void startSendSmartConfig(View v) {
        Map<String, String> map = new HashMap<>();
        map.put("switchType", "0");
        // The first step of the chain: switchType "0" asks for a device id. Only server_status
        // "200" (compared as a string) continues to the push-URL request; anything else shows a
        // toast and stops.
        AuthroizeToolV2.getInstance().sendByGet("http://api.example:8010/ss/user/userIdSwitch", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("GET_DEVICE_ID==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONObject data = JsonTools.getJSONObject(jobj, "data");
                    mDevId = JsonTools.getString(data, "userId");
                    getHeziZhiBoAdress();
                } else {
                    Utils.showToast(SetHeZiActivity.this, " 获取设备ID错误!");
                }
            }
        });
    }

    /**
     * 获取盒子推流地址
     */
    static void getAppPushURL(BaseCallBack<String> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("moduleCode", "0");
        AuthroizeToolV2.getInstance().sendByGet("http://api.example:8010/ss/mobileLive/getAppPushURL", map, callBack);
    }

    private void getHeziZhiBoAdress() {
        getAppPushURL(new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        LogUtil.e("getHeziZhiBoAdress==>" + result);
                        JSONObject jobj = JsonTools.getJSONObject(result);
                        String status = JsonTools.getString(jobj, "server_status");
                        if ("200".equals(status)) {
                            JSONObject data = JsonTools.getJSONObject(jobj, "data");

                            mServerAddr = JsonTools.getString(data, "pushURL");
                            LogUtil.e("将为盒子配置的推流地址为==>" + mServerAddr);
                            // An empty pushURL ends the chain with a toast, so an empty server
                            // address is never sent to the device.
                            if(TextUtils.isEmpty(mServerAddr)){
                                Utils.showToast(SetHeZiActivity.this,"推流地址错误!");
                            }else {
                                startSendSmartConfig();
                            }
                        } else {
                            // A non-200 reply shows the server's own error text.
                            Utils.showToast(SetHeZiActivity.this, JsonTools.getString(jobj, "server_error"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }
                }

        );
    }

    private void getWifiInfo() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getSSID() != null) {
            // Strips the quotes Android puts around SSIDs, so "\"Home\"" becomes Home. If there is
            // no connection info, the previous SSID and IP stay unchanged; mWifiSsid starts as
            // null.
            mWifiSsid = info.getSSID().replace("\"", "");
            mLocalIp = info.getIpAddress();
            etWifiName.setText(mWifiSsid);
        }
    }

    /**
     *  启动配置盒子
     */
    private void startSendSmartConfig() {
        // The password is read as typed, without trimming.
        mWifiPwd = etWifiPass.getText().toString();
        // parseInt turns "6" into 6 and "8020" into 8020. These DataUtil values are stored on
        // every call, even when mRun blocks a new start.
        DataUtil.setUnknownParam(Integer.parseInt(mUnknown));
        DataUtil.setWifiPwd(mWifiPwd);
        DataUtil.setServerAddr(mServerAddr);
        DataUtil.setServerPort(Integer.parseInt(mServerPort));
        DataUtil.setDevId(mDevId);
        if (!mRun) {
            // Refreshes the SSID and IP just before sending, so the SSID used comes from the
            // current connection, not from the editable name field.
            getWifiInfo();
            // For password abc at standard quality this gives 6|abc|ADDR|8020|ID|hls_tcp|VGA|0.4,
            // where ADDR and ID are the fetched push URL and device id.
            sc_password = mUnknown + septor +
                    mWifiPwd + septor +
                    mServerAddr + septor +
                    mServerPort + septor +
                    mDevId + septor +
                    mStreamType + septor +
                    mResRatio + septor +
                    mCodeRate;
            LogUtil.e("sc_ssid:" + mWifiSsid);
            LogUtil.e("sc_localIp:" + mLocalIp);
            mRun = true;
            // Both this screen's flag and ConfigHeziUtils.mRun are set before sending begins.
            ConfigHeziUtils.mRun = true;
            ConfigHeziUtils.startSendSmartConfig(mWifiSsid, sc_password, mLocalIp);
            // Sending is started before leaving; CLEAR_TOP returns to an existing MainActivity
            // instead of stacking a new one.
            Intent tohome = new Intent(SetHeZiActivity.this,MainActivity.class);
            tohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tohome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(tohome);
            finish();
        }
    }

    /**
     * Resets only this activity's flag.
     */
    private void stopSendSmartConfig() {
        mRun = false;
    }

}
