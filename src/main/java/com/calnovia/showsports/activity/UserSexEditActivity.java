/*
 * Lets the user pick a gender and saves it to the server. The starting value comes from the
 * USER_SEX intent extra and is held in the sex field. The two radio buttons and their rows all
 * change that field, and changeState redraws the buttons from it. Confirming sends the field
 * through AuthroizeToolV2.editUserInfo. On a successful reply the screen shows a toast, posts
 * UserInfoChangeEvent and closes; on any other reply it stays open silently.
 */
package com.calnovia.showsports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.event.UserInfoChangeEvent;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_editusersex)
public class UserSexEditActivity extends BaseActivity {
    /**
     * Intent extra key holding the current gender as an int: 0 for girl, 1 for boy.
     */
    public static final String USER_SEX = "USER_SEX";

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;

    @ViewInject(R.id.cbSexBoy)
    private RadioButton cbSexBoy;
    @ViewInject(R.id.cbSexGirl)
    private RadioButton cbSexGirl;

    private static final int SEX_GIRL = 0;
    private static final int SEX_BOY = 1;

    /**
     * Single source of truth for the selection; both the radio buttons and the value sent on
     * confirm are derived from it.
     */
    private int sex = SEX_GIRL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // A missing extra defaults to SEX_GIRL. changeState treats any value other than SEX_BOY
        // the same way.
        sex = getIntent().getIntExtra(USER_SEX, SEX_GIRL);
        changeState();
        // Each radio button and its surrounding row share one listener, so tapping either one
        // selects the same option.
        findViewById(R.id.cbSexGirl).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.rlSexGirl).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.cbSexBoy).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.rlSexBoy).setOnClickListener(btnsOnClickListener);
    }

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cbSexBoy:
                case R.id.rlSexBoy:
                    // Tapping the option already selected returns early, so nothing is disabled or
                    // redrawn.
                    if (sex == SEX_BOY) return;
                    // All four targets are disabled while the state changes; changeState
                    // re-enables them at its end.
                    enableClick(false);
                    sex = SEX_BOY;
                    changeState();
                    break;
                case R.id.cbSexGirl:
                case R.id.rlSexGirl:
                    if (sex == SEX_GIRL) return;
                    enableClick(false);
                    sex = SEX_GIRL;
                    changeState();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sets both buttons explicitly so that exactly one is checked; any sex value other than
     * SEX_BOY shows girl.
     */
    private void changeState() {
        if (sex == SEX_BOY) {
            cbSexBoy.setChecked(true);
            cbSexGirl.setChecked(false);
        } else {
            cbSexBoy.setChecked(false);
            cbSexGirl.setChecked(true);
        }
        enableClick(true);
    }

    private void initView() {
        tvTitle.setText(R.string.editusersex_title);
    }

    private void enableClick(boolean isEnabled) {
        findViewById(R.id.cbSexGirl).setEnabled(isEnabled);
        findViewById(R.id.rlSexGirl).setEnabled(isEnabled);
        findViewById(R.id.cbSexBoy).setEnabled(isEnabled);
        findViewById(R.id.rlSexBoy).setEnabled(isEnabled);
    }


    @Event(R.id.vBack)
    private void back(View view) {
        finish();
    }

    /**
     * The title's right-hand area acts as the confirm button and triggers the save.
     */
    @Event(R.id.vClickRight)
    private void conform(View view) {
        editUserSex();
    }

    private void editUserSex() {
        // Only gender carries a value; every other profile field is passed as an empty string.
        String psw = "";
        String nick_name = "";
        String email = "";
        // The int is sent as text, e.g. SEX_BOY (1) becomes "1".
        String gender = sex + "";
        String avatar_large = "";
        String avatar_small = "";
        String address = "";

        AuthroizeToolV2.getInstance().editUserInfo(new AuthroizeToolV2.UserInfoBack() {
            @Override
            public void onUserInfoBack(String userInfo) {
                LogUtil.e("修改用户资料结果===>" + userInfo);
                JSONObject json = JsonTools.getJSONObject(userInfo);
                // Success needs both server_status "200" and status "1"; if either differs, the
                // reply is only logged and the screen stays open.
                if (StringUtils.isEqual(JsonTools.getString(json, "server_status"), "200")
                        && StringUtils.isEqual(JsonTools.getString(json, "status"), "1")) {
                    // 显示
                    Utils.showToast(UserSexEditActivity.this, "修改用户性别成功!");
                    // 发出消息
                    EventBus.getDefault().post(new UserInfoChangeEvent());
                    // The screen closes only after a successful save, once subscribers have been
                    // told through the posted event.
                    finish();
                }
            }
        }, psw, nick_name, email, gender, avatar_large, avatar_small, address);
    }
}
