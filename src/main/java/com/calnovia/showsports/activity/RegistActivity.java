/*
 * Runs a two-step phone flow used for both registration and password reset. In step one the user
 * enters a phone number, and a button sends an SMS code while a 60-second resend countdown runs. A
 * second button checks the phone number and code through AuthroizeToolV2 and, on status "200",
 * shows step two. In step two the new password is validated and sent through editUserInfo; success
 * closes the screen. The mode flag, read from the launching intent, changes only the title and the
 * success toast.
 */
package com.calnovia.showsports.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 注册、忘记密码界面
 */
@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {
    /**
     * Intent extra key: true selects registration; false or absent selects forgot-password, and
     * the title is then changed to "忘记密码".
     */
    public static final String IS_REGEST = "IS_REGEST";
    Context mContext;
    View llStepOne;
    EditText etPhoneNo;
    EditText etChackCode;
    View llStepTwo;
    EditText etNewPass1;
    EditText etNewPass2;
    private TextView tvStpOneErrorInfo;
    private TextView tvStpTwoErrorInfo;
    /**
     * Created on the first code request and reused afterwards; calling cancel and then onFinish is
     * how the code resets the get-code button early.
     */
    CountDownTimer mFindPassTimer;
    private boolean is_regist_flag = false;  //true=注册  false=忘记密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        x.view().inject(this);
        // Defaults to false, so a launch without the extra opens the forgot-password flow.
        is_regist_flag = getIntent().getBooleanExtra(IS_REGEST, false);
        if (!is_regist_flag) {
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText("忘记密码");
        }
        // Both init methods must run before toStrpOne, because they assign the view fields it
        // writes to.
        initStepOne();
        initStepTwo();
        toStrpOne();
    }

    /**
     * Clears both password fields and the step-two error on every entry, so text from an earlier
     * attempt never carries over.
     */
    private void toStepTwo() {
        llStepOne.setVisibility(View.GONE);
        llStepTwo.setVisibility(View.VISIBLE);
        etNewPass1.setText("");
        etNewPass2.setText("");
        showErrStepTwoMsg("");
    }

    /**
     * Besides switching panels, stops any running countdown and calls onFinish directly, so the
     * get-code button shows "重发" and is enabled again.
     */
    public void toStrpOne() {
        llStepOne.setVisibility(View.VISIBLE);
        llStepTwo.setVisibility(View.GONE);
        if (mFindPassTimer != null) {
            mFindPassTimer.cancel();
            mFindPassTimer.onFinish();
        }
        etPhoneNo.setText("");
        etChackCode.setText("");
        showErrStepOneMsg("");
    }

    @Event(R.id.back)
    private void back(View v){
        finish();
    }

    private void initStepOne() {
        llStepOne = findViewById(R.id.llRegistStepOne);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        tvStpOneErrorInfo = (TextView) findViewById(R.id.tvStpOneErrorInfo);
        etChackCode = (EditText) findViewById(R.id.etChackCode);

        final TextView tvGetCode = (TextView) findViewById(R.id.tvGetCheckCode);
        findViewById(R.id.tvToRegistTwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (phone empty, length not 11, pattern, code empty,
                // code length not 6), and only the first failure is shown.
                String phoneno = etPhoneNo.getText().toString().trim();
                String code = etChackCode.getText().toString().trim();
                if (TextUtils.isEmpty(phoneno)) {
                    showErrStepOneMsg(R.string.login_err_username_not_null);
                } else if (phoneno.length() != 11) {
                    showErrStepOneMsg(R.string.login_err_username_length);
                } else {
                    // Accepts 11 digits starting with 13x, 15x, 18x, 145, 147, 170, 176, 177 or
                    // 178; for example 13812345678 passes and 16012345678 fails at the prefix. The
                    // length check runs first, so this message only appears for 11-character
                    // input.
                    Pattern p = Pattern.compile("^^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$");
                    Matcher m = p.matcher(phoneno);
                    if (!m.matches()) {
                        showErrStepOneMsg(R.string.login_err_phone_format);
                    } else {
                        if (TextUtils.isEmpty(code)) {
                            showErrStepOneMsg(R.string.login_err_chackcode_not_null);
                        } else if (code.length() != 6) {
                            showErrStepOneMsg(R.string.login_err_chackcode_length);
                        } else {
                            //验证手机和验证码
                            AuthroizeToolV2.getInstance().authroizePhone(phoneno, code, "86", new AuthroizeToolV2.AuthroizeCallBack() {
                                @Override
                                public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                                    if ("200".equals(status)) {
                                        toStepTwo();
                                    } else {
                                        showErrStepOneMsg("" + msg);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the phone checks of the next-step button; the code field is read but
                // never used in this handler.
                String phoneno = etPhoneNo.getText().toString().trim();
                String code = etChackCode.getText().toString().trim();
                if (TextUtils.isEmpty(phoneno)) {
                    showErrStepOneMsg(R.string.login_err_username_not_null);
                } else if (phoneno.length() != 11) {
                    showErrStepOneMsg(R.string.login_err_username_length);
                } else {
                    Pattern p = Pattern.compile("^^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$");
                    Matcher m = p.matcher(phoneno);
                    if (!m.matches()) {
                        showErrStepOneMsg(R.string.login_err_phone_format);
                    } else {
                        showErrStepOneMsg("");
                        // The button is disabled before the request goes out, so repeated taps
                        // cannot start another send during the countdown; only onFinish enables it
                        // again.
                        tvGetCode.setEnabled(false);
                        if (mFindPassTimer == null) {
                            // 60 s total with one tick per second; with 42,500 ms left, integer
                            // division shows "重发(42)".
                            mFindPassTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvGetCode.setText("重发(" + (millisUntilFinished / 1000) + ")");
                                }

                                @Override
                                public void onFinish() {
                                    tvGetCode.setText("重发");
                                    tvGetCode.setEnabled(true);
                                }
                            };
                        }
                        // start on the reused timer restarts the countdown from the full 60 s.
                        mFindPassTimer.start();
                        /**
                         * 使用友盟短信验证 ---------------------------------------------------
                         */
                        AuthroizeToolV2.getInstance().sendSMS("86", phoneno, new AuthroizeToolV2.SendMSGCallBack() {
                            @Override
                            public void onSendMsgBack(boolean isSuccess) {
                                LogUtil.e("短信是否发生成功==>" + isSuccess);
                                if (isSuccess) {
                                    Utils.showToast(mContext, R.string.login_succ_send_chackcode);
                                    showErrStepOneMsg("");
                                } else {
                                    // On a failed send the countdown is stopped and the button is
                                    // re-enabled at once, so the user can retry without waiting.
                                    mFindPassTimer.cancel();
                                    mFindPassTimer.onFinish();
                                    showErrStepOneMsg("发送短信验证码失败,请重试!");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The int overloads resolve a string resource id; the String overloads set text directly, and
     * "" clears the message.
     */
    private void showErrStepOneMsg(int errmsg) {
        tvStpOneErrorInfo.setText(getResources().getString(errmsg));
    }

    private void showErrStepOneMsg(String errmsg) {
        tvStpOneErrorInfo.setText(errmsg);
    }


    private void showErrStepTwoMsg(int errmsg) {
        tvStpTwoErrorInfo.setText(getResources().getString(errmsg));
    }

    private void showErrStepTwoMsg(String errmsg) {
        tvStpTwoErrorInfo.setText(errmsg);
    }


    private void initStepTwo() {
        llStepTwo = findViewById(R.id.llRegistStepTwo);
        TextView tvDoResetPass = (TextView) findViewById(R.id.tvDoResetPass);
        tvStpTwoErrorInfo = (TextView) findViewById(R.id.tvStpTwoErrorInfo);


        etNewPass1 = (EditText) findViewById(R.id.etNewPass1);
        etNewPass2 = (EditText) findViewById(R.id.etNewPass2);


        // Checks run in order: first password empty, its length, confirmation empty, then
        // equality. Both values are trimmed before any check.
        tvDoResetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newpass1 = etNewPass1.getText().toString().trim();
                String newpass2 = etNewPass2.getText().toString().trim();
                if (TextUtils.isEmpty(newpass1)) {
                    showErrStepTwoMsg(R.string.login_err_userpass_not_null);
                } else if (newpass1.length() < 6 || newpass1.length() > 16) {
                    showErrStepTwoMsg(R.string.login_err_userpass_length);
                } else if (TextUtils.isEmpty(newpass2)) {
                    showErrStepTwoMsg(R.string.login_err_userpass2_not_null);
                } else if (!newpass2.equals(newpass1)) {
                    showErrStepTwoMsg(R.string.login_err_userpass2_not_equal);
                } else {
                    //更新用户基本信息
                    AuthroizeToolV2.getInstance().editUserInfo(new AuthroizeToolV2.UserInfoBack() {
                        @Override
                        public void onUserInfoBack(String json) {
                            LogUtil.e("注册后修改资料返回--->" + json);
                            JSONObject jobj = JsonTools.getJSONObject(json);
                            int retcode = JsonTools.getInt(jobj, "server_status");
                            if (retcode == 200) {
                                if (is_regist_flag) {
                                    Utils.showToast(mContext, "注册成功!");
                                } else {
                                    Utils.showToast(mContext, "修改密码成功!");
                                }
                                showErrStepTwoMsg("");
                                finish();
                            } else {
                                showErrStepTwoMsg("修改密码失败!");
                            }
                        }
                    }, newpass1, "", "", "", "", "", "");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The resend countdown holds this screen's views, so it stops with the screen.
        if (mFindPassTimer != null) {
            mFindPassTimer.cancel();
        }
        super.onDestroy();
    }

}
