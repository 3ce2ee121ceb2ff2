/*
 * Uploads a file through LCUploader on a new thread and passes the device's public IP with it. The
 * IP is fetched once from an external JSON service and cached in a static field. UplodadCheck is
 * the entry point: with no cached IP it fetches first and uploads on success, and otherwise it
 * uploads directly.
 */
package com.calnovia.showsports.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.letvcloud.sdk.gandalf.BlockCallback;
import com.letvcloud.sdk.gandalf.LCUploader;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class LesLuboMovieUpUtils {

	/**
	 * Static, so it is shared across calls; it stays empty until a fetch succeeds.
	 */
	private static String mOutIP= "";

	public static LesLuboMovieUpUtils getInstance(){
		if(instance == null){
			instance = new LesLuboMovieUpUtils();
		}
		return instance;
	}

	private static LesLuboMovieUpUtils instance = null;

	public void UplodadCheck(String file,BlockCallback callback){
		if(TextUtils.isEmpty(mOutIP)){
			GetNetIp(file,callback);
		}else{
			Uplodad(file,callback);
		}
	}

	protected static void Uplodad(final String file, final BlockCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LCUploader lc = LCUploader.create("YOUR_USER_ID", "YOUR_SECRET_KEY");
				LogUtil.e("上传文件开始==>" + file+"mOutIP==>"+mOutIP);
				lc.tryUpload(file, mOutIP, "0", callback);
			}
		}).start();
	}

	public void GetNetIp(final String file, final BlockCallback callback) {
		Map<String, String> map = new HashMap<>();
		NetTool mNetTool = new NetTool();
		mNetTool.sendByGet("https://ipip.yy.com/get_ip_info.php?format=json", map, new BaseCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("GetNetIp==>",""+result);

				// Keeps the text from the first "{" to the last "}", so "cb({...})" becomes
				// "{...}". It relies on the response containing both braces.
				result = result.substring(result.indexOf("{"),result.lastIndexOf("}")+1);
				Log.e("GetNetIp==>",""+result);

				// The public IP is read from the "cip" field of the trimmed JSON.
				mOutIP = JsonTools.getString(JsonTools.getJSONObject(result), "cip");

				LogUtil.e("获取到外网IP==>"+mOutIP);
				Uplodad(file,callback);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// On failure nothing is uploaded and mOutIP stays empty, so the next UplodadCheck
				// fetches again.
				LogUtil.e("获取到外网IP失败==>"+mOutIP);
			}
		});
	}


}
