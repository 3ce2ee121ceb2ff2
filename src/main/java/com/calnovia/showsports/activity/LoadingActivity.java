/*
 * Splash screen that sets up Umeng analytics and waits three seconds. It then opens MainActivity
 * if AuthroizeToolV2 reports a logged-in user, or LoginActivity otherwise, and finishes itself
 * either way. The delay is a message posted to an inner Handler, and onDestroy clears it.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity{
	private final MyHander mHander = new MyHander();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		MobclickAgent.setDebugMode( true );
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// The delay is 3000 ms; handleMessage ignores the message's what value of 0.
		mHander.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Back or a rotation during the splash must not open the next screen later.
		mHander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper alongside the UI.
	 */
	private class MyHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(AuthroizeToolV2.getInstance().checkUserLogin()){
				Intent toMain = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(toMain);
				finish();
			}else{
				Intent toLogin = new Intent(LoadingActivity.this, LoginActivity.class);
				startActivity(toLogin);
				finish();
			}
		}
	}
}
