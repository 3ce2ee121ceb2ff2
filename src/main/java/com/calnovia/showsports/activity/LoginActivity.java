/*
 * Login screen with two routes into MainActivity. The first checks a phone number and password
 * locally, then sends them to AuthroizeToolV2.authroizePwd. The second runs QQ, WeChat or Weibo
 * authorization through AuthUtils, whose listener passes the platform's user id and token to
 * AuthroizeToolV2.authroizeUid. A single lazily created loading dialog covers both the platform
 * step and the server step. Register and find-password both open RegistActivity, told apart by the
 * IS_REGEST extra.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthUtils;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.etLoginUserName)
	private EditText etLoginUserName;
	@ViewInject(R.id.etLoginUserPass)
	private EditText etLoginUserPass;
	@ViewInject(R.id.tvToRegist)
	private TextView tvToRegist;
	/**
	 * Created in onCreate after initView and given umAuthListener; the three platform buttons and
	 * onActivityResult call it without a null check.
	 */
	AuthUtils mAuthUtils;

	HLoadingDialog mHLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
		mAuthUtils  = new AuthUtils(this);
		mAuthUtils.setUmAuthListener(umAuthListener);
	}

	private void initView() {
		SpannableString spannableString = new SpannableString(getResources().getString(R.string.login_to_reg_tip));
		// Colors from character index 9 to the end, so a 15-character tip gets its last 6
		// characters colored. A tip shorter than 9 characters would make setSpan throw.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_tip_textcolor)), 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvToRegist.setText(spannableString);
	}

	@Event(type = View.OnClickListener.class, value = R.id.llRegCode)
	private void  onClick(View v){
		Intent toRegist = new Intent(this,RegistActivity.class);
		toRegist.putExtra("IS_REGEST", true);
		startActivity(toRegist);
	}

	@Event(type = View.OnClickListener.class, value = R.id.tvFindPass)
	private void  toFindPass(View v){
		Intent toFindPass = new Intent(this,RegistActivity.class);
		toFindPass.putExtra("IS_REGEST", false);
		startActivity(toFindPass);
	}

	@Event(R.id.tvLoginDoLogin)
	private void doDoLogin(View v){
		String username = etLoginUserName.getText().toString().trim();
		String userpass = etLoginUserPass.getText().toString().trim();
		// Checks run in order and stop at the first failure, each with its own toast. The order
		// is: empty name, name length not 11, name pattern, empty password, then password length.
		if(TextUtils.isEmpty(username)){
			Utils.showToast(this, R.string.login_err_username_not_null);
		}else if(username.length() != 11){
			Utils.showToast(this, R.string.login_err_username_length);
		}else{
			// Accepts 11 digits beginning 13, 15 or 18 with any third digit, or beginning 145,
			// 147, 170, 176, 177 or 178. For example, 14512345678 passes and 14612345678 fails.
			Pattern p = Pattern.compile("^^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$");
			Matcher m = p.matcher(username);
			if(!m.matches()){
				Utils.showToast(this, R.string.login_err_phone_format);
			}else{
				if(TextUtils.isEmpty(userpass)){
					Utils.showToast(this, R.string.login_err_userpass_not_null);
				}else if(userpass.length() < 6 || userpass.length()>16){
					Utils.showToast(this, R.string.login_err_userpass_length);
				}else{
					AuthroizeToolV2.getInstance().authroizePwd(username, userpass, new AuthroizeToolV2.AuthroizeCallBack() {
						@Override
						public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
							// Only the exact status string "200" counts as success; any other
							// status shows the message returned with it.
							if(status.equals("200")){
								Utils.showToast(LoginActivity.this, R.string.login_succ_tip);
								Intent toMain = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(toMain);
								UmengEvents.onEvent(LoginActivity.this,"mobileLogin");
								finish();
							}else{
								Utils.showToast(LoginActivity.this, msg);
							}
						}
					});
				}
			}
		}
	}
	@Event(R.id.ivLoginQQ)
	private void  doLoginQQ(View v){
		LogUtil.e("开始WX登陆");
		showLoadingDialog();
		UmengEvents.onEvent(this,"QQLogin");
		mAuthUtils.authlize(SHARE_MEDIA.QQ);
	}

	@Event(R.id.ivLoginWX)
	private void  doLoginWX(View v){
		LogUtil.e("开始WX登陆");
		showLoadingDialog();
		UmengEvents.onEvent(this,"wxLogin");
		mAuthUtils.authlize(SHARE_MEDIA.WEIXIN);
	}

	@Event(R.id.ivLoginWB)
	private void  doLoginWB(View v){
		LogUtil.e("开始WX登陆");
		showLoadingDialog();
		UmengEvents.onEvent(this,"weiboLogin");
		mAuthUtils.authlize(SHARE_MEDIA.SINA);
	}
	/**
	 * Receives the AuthUtils result for all three platforms. The loading dialog opened by the
	 * button tap is closed on complete, on error and on cancel.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			LogUtil.e("授权成功===>platform="+platform+"type="+action);
			LogUtil.e("授权成功===>"+(data != null ? data.keySet() : null));
			hideLoadingDialog();
			String uid_3rd = "";
			String token_3rd = "";
			// Defaults to the QQ code. A platform outside the three branches keeps an empty id and
			// token and ends at the error toast.
			String platnttype = "qq";
			if(platform == SHARE_MEDIA.QQ){
				platnttype = "qq";
				uid_3rd = data.get("openid");
				token_3rd = data.get("access_token");
			}else if(platform == SHARE_MEDIA.WEIXIN){
				platnttype = "wx";
				uid_3rd = data.get("openid");
				token_3rd = data.get("access_token");
			}else if(platform == SHARE_MEDIA.SINA){
				platnttype = "xl";
				// Weibo delivers its user id under "uid", while QQ and WeChat use "openid"; all
				// three use "access_token".
				uid_3rd = data.get("uid");
				token_3rd = data.get("access_token");
			}
			if(!TextUtils.isEmpty(uid_3rd) && !TextUtils.isEmpty(token_3rd)){
				// The dialog was hidden above and is shown again for the server binding call; its
				// callback hides it once more.
				showLoadingDialog();
				AuthroizeToolV2.getInstance().authroizeUid(platnttype, uid_3rd, token_3rd, new AuthroizeToolV2.AuthroizeCallBack() {
					@Override
					public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
						LogUtil.e("綁定賬號==>status="+status);
						hideLoadingDialog();
						if("200".equalsIgnoreCase(status)){
							Utils.showToast(LoginActivity.this,"登陆成功！");
							Intent toMain = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(toMain);
							finish();
						}else{
							Utils.showToast(LoginActivity.this,"登陆失败！");
						}
					}
				});
			}else{
				Utils.showToast(LoginActivity.this,"登陆出错！");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			LogUtil.e("授权失败===>platform="+platform+"action="+action+"errmsg="+t);
			Utils.showToast(LoginActivity.this,"登陆出错！");
			hideLoadingDialog();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			LogUtil.e("授权取消===>platform="+platform+"action="+action);
			hideLoadingDialog();
		}
	};
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		Log.e("LDP", "onActivityResult"+requestCode);
		Log.e("LDP", "onActivityResult"+resultCode);
		Log.e("LDP", "onActivityResult"+data);
		// Every activity result goes to AuthUtils, the object that started the platform
		// authorization.
		mAuthUtils.onActivityResult(requestCode, resultCode, data);
	}
	public void showLoadingDialog(){
		// One dialog is created on first use and then reused, so repeated calls show the same
		// instance instead of stacking dialogs.
		if(mHLoadingDialog == null){
			mHLoadingDialog = new HLoadingDialog(this);
		}
		mHLoadingDialog.show();
	}
	public void hideLoadingDialog(){
		if (mHLoadingDialog != null){
			// Any exception from isShowing or dismiss is ignored, so a failure to close the dialog
			// never propagates into the auth callbacks.
			try {
				if(mHLoadingDialog.isShowing()){
					mHLoadingDialog.dismiss();
				}
			}catch (Exception e){
			}
		}
	}
}
