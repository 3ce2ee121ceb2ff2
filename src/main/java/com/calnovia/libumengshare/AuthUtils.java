/*
 * Wraps the Umeng share API for one Activity, which the constructor uses to fetch the API
 * instance. Call setUmAuthListener before authlize so the verify request gets a listener. The
 * Activity must forward its onActivityResult here so the SDK can deliver the authorization result.
 */
package com.calnovia.libumengshare;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class AuthUtils
{
	private Activity mContext;
	private UMAuthListener umAuthListener;

	private UMShareAPI mShareAPI = null;

    public AuthUtils(Activity context)
    {
		mContext = context;
		mShareAPI = UMShareAPI.get(mContext);
    }
    
    public void authlize(SHARE_MEDIA platform)
	{
		// Passes whatever listener is set at call time, which is null if none was set.
		mShareAPI.doOauthVerify(mContext, platform, umAuthListener);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("auth", "on activity re 2");
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		Log.d("auth", "on activity re 3");
	}

	public void setUmAuthListener(UMAuthListener umAuthListener)
	{
		this.umAuthListener = umAuthListener;
	}
    
    
}
