/*
 * Shows the user's personal code screen: the code image, their display name and their avatar in
 * two sizes. initView first requests the token, whose uid builds the code image URL, and then
 * requests the profile JSON for the name and avatar. The two replies arrive independently, and
 * each checks isDestroyed before touching views. It only reads data and posts no events.
 */
package com.calnovia.showsports.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_useriwcode)
public class UserIwcodeActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.ivTitleRight)
    private ImageView ivTitleRight;

    @ViewInject(R.id.ivUserIwcode)
    private ImageView ivUserIwcode;

    @ViewInject(R.id.ivUserHeadImgBig)
    private ImageView ivUserHeadImgBig;

    @ViewInject(R.id.tvIwcodeUserName)
    private TextView tvIwcodeUserName;

    @ViewInject(R.id.ivUserHeadImgSamll)
    private ImageView ivUserHeadImgSamll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.myiwcode_title);
        // The right title button is hidden because this screen has no action there.
        ivTitleRight.setVisibility(View.GONE);
        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                LogUtil.e("status===>" + status);
                LogUtil.e("uid===>" + uid);
                // Glide can't start a load for a destroyed activity, so late callbacks stop.
                if (isDestroyed()) {
                    return;
                }
                if (StringUtils.isEqualIgnoreCase("200", status)) {
                    // The uid is appended as the iwcode query value, the same URL form the user
                    // center uses for its code image.
                    String imgurl = "http://dev.usercenter.example:8010/ucv2/tools/tools/get_iwcode_img?iwcode=" + uid;
                    Glide.with(UserIwcodeActivity.this).load(imgurl).into(ivUserIwcode);
                } else {
                    // A non-200 token status shows a sign-in prompt and leaves the code image
                    // empty.
                    Utils.showToast(UserIwcodeActivity.this, "你还未登录,请先登录!");
                }

            }
        });
        // Started right after the token request without waiting for it, so the two replies can
        // arrive in either order.
        getUserInfo();
    }


    @Event(R.id.ivTitleBack)
    private void back(View v) {
        finish();
    }

    private void getUserInfo() {
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {

            @Override
            public void onUserInfoBack(String json) {
                LogUtil.e("userinfojson==>" + json);
                // Same guard as in the token callback, checked before any parsing.
                if (isDestroyed()) {
                    return;
                }
                JSONObject userJsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(userJsonObject, "server_status");
                // A non-200 reply leaves the views unchanged and shows no message, unlike the
                // token path.
                if ("200".equalsIgnoreCase(server_status)) {
                    String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                    String user_name = JsonTools.getString(userJsonObject, "user_name");
                    String showname;
                    // Falls back to user_name when the nickname is empty; e.g. nick_name "" and
                    // user_name "tom" shows "tom".
                    if (TextUtils.isEmpty(nick_name)) {
                        showname = user_name;
                    } else {
                        showname = nick_name;
                    }
                    String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");
                    tvIwcodeUserName.setText(showname);

                    // The same avatar_small URL fills both the big and the small avatar views,
                    // with no crop transform.
                    Glide.with(UserIwcodeActivity.this)
                            .load(avatar_small)
                            .into(ivUserHeadImgBig);

                    Glide.with(UserIwcodeActivity.this)
                            .load(avatar_small)
                            .into(ivUserHeadImgSamll);
                }
            }
        });
    }
}
