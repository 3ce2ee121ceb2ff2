/*
 * Shows the signed-in user's profile screen and sends taps to the screens that edit it. On create
 * it injects views and registers with EventBus. It then asks AuthroizeToolV2 for a token, used to
 * load the user's code image, and for the profile JSON, which fills the name, sex and avatar. The
 * parsed profile is kept in userJsonObject so the name and sex edit handlers can prefill their
 * screens. A UserInfoChangeEvent, posted by the edit screens after a save, re-runs the profile
 * request, and the subscription is dropped in onDestroy.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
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
import com.calnovia.showsports.event.UserInfoChangeEvent;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.CircleTransform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_usercenter)
public class UserCenterActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;


    @ViewInject(R.id.ivMyIwcode)
    private ImageView ivMyIwcode;

    @ViewInject(R.id.ivUserHead)
    private ImageView ivUserHead;

    @ViewInject(R.id.tvUserName)
    private TextView tvUserName;

    @ViewInject(R.id.tvUserSex)
    private TextView tvUserSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registration comes before any edit screen can post UserInfoChangeEvent, and is paired
        // with unregister in onDestroy so a finished activity stops receiving refreshes.
        EventBus.getDefault().register(this);
        initView();
        getUserInfo();
    }

    private void initView() {
        tvTitle.setText(R.string.usercenter_title);
        // The callback gives both a status and the uid; only status "200", case ignored, yields an
        // image, whose URL is built by appending uid as the iwcode query value.
        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                LogUtil.e("status===>" + status);
                LogUtil.e("uid===>" + uid);
                if (StringUtils.isEqualIgnoreCase("200", status)) {
                    String imgurl = "http://dev.usercenter.example:8010/ucv2/tools/tools/get_iwcode_img?iwcode=" + uid;
                    Glide.with(UserCenterActivity.this).load(imgurl).into(ivMyIwcode);
                } else {
                    Utils.showToast(UserCenterActivity.this, "你还未登录,请先登录!");
                }

            }
        });
    }


    @Event(R.id.ivTitleBack)
    private void back(View v) {
        finish();
    }

    @Event(R.id.rlUserHead)
    private void toUserHead(View v) {
        Intent intent = new Intent(this, UserHeadActivity.class);
        startActivity(intent);
    }

    @Event(R.id.llMyIwcode)
    private void toLookIwcode(View v) {
        Intent intent = new Intent(this, UserIwcodeActivity.class);
        JsonTools.getString(userJsonObject, "user_id");
        startActivity(intent);
    }

    @Event(R.id.rlUserName)
    private void editUserName(View v) {
        Intent intent = new Intent(this, UserNameEditActivity.class);
        String nick_name = JsonTools.getString(userJsonObject, "nick_name");
        String user_name = JsonTools.getString(userJsonObject, "user_name");
        // The edit screen gets the nickname when set, otherwise the account name, matching what
        // getUserInfo shows; no USER_ID extra is added, so UserNameEditActivity runs in own-name
        // mode.
        intent.putExtra(UserNameEditActivity.USER_NAME, TextUtils.isEmpty(nick_name) ? user_name : nick_name);
        startActivity(intent);
    }

    @Event(R.id.rlUserSex)
    private void editUserSex(View v) {
        Intent intent = new Intent(this, UserSexEditActivity.class);
        // Gender is sent as the raw int under "USER_SEX", not as the 男/女 label shown on this
        // screen.
        int sex = JsonTools.getInt(userJsonObject, "gender");
        intent.putExtra("USER_SEX", sex);
        startActivity(intent);
    }

    @Event(R.id.rlUserSet)
    private void toUserSet(View v) {
        Intent intent = new Intent(this, UserSetActivity.class);
        startActivity(intent);
    }

    /**
     * Holds the last parsed profile reply; it stays null until the first getUserInfo reply arrives
     * and is replaced on each refresh, and the click handlers read it as is.
     */
    JSONObject userJsonObject;

    private void getUserInfo() {
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {

            @Override
            public void onUserInfoBack(String json) {
                LogUtil.e("userinfojson==>" + json);
                // Assigned before the status check, so even a non-200 reply replaces the stored
                // profile.
                userJsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(userJsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) {
                    String nick_name = JsonTools.getString(userJsonObject, "nick_name");
                    String user_name = JsonTools.getString(userJsonObject, "user_name");
                    String showname;
                    // Example: nick_name "" and user_name "tom" shows "tom"; any nonempty nickname
                    // wins.
                    if (TextUtils.isEmpty(nick_name)) {
                        showname = user_name;
                    } else {
                        showname = nick_name;
                    }
                    String avatar_small = JsonTools.getString(userJsonObject, "avatar_small");
                    int sex = JsonTools.getInt(userJsonObject, "gender");//1为男，否则为女
                    // Only gender 1 shows 男; 0, 2 or any other value shows 女.
                    String sexfinal = sex == 1 ? "男" : "女";
                    tvUserName.setText(showname);
                    tvUserSex.setText(sexfinal);

                    // CircleTransform crops the small avatar for the round header image.
                    Glide.with(UserCenterActivity.this)
                            .load(avatar_small)
                            .transform(new CircleTransform(UserCenterActivity.this))
                            .into(ivUserHead);
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(UserInfoChangeEvent event) {
        LogUtil.e("收到了用户资料修改的事件，刷新数据!");
        // Re-fetches the whole profile rather than patching fields, so name, sex and avatar all
        // refresh after any edit.
        getUserInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销事件订阅者
        EventBus.getDefault().unregister(this);
    }
}
