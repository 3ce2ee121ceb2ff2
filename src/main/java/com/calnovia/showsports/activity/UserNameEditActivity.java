/*
 * Edits one name string in two modes, chosen by the launching Intent: the user's own nickname, or
 * a remark on a friend. A USER_ID extra switches to friend mode, and USER_NAME prefills the field.
 * The title-bar button saves: own-name mode goes through AuthroizeToolV2.editUserInfo and posts
 * UserInfoChangeEvent. Friend mode sends a GET with the friend id and the encoded remark and posts
 * FrendListChangeEvent. Both modes record a "modifyRemark" event through UmengEvents and finish
 * only on success.
 */
package com.calnovia.showsports.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.event.FrendListChangeEvent;
import com.calnovia.showsports.event.UserInfoChangeEvent;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.MyEdittextView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_editusername)
public class UserNameEditActivity extends BaseActivity {
    /**
     * Intent extra key for the text that prefills the edit field.
     */
    public static final String USER_NAME = "USER_NAME";
    /**
     * Intent extra key for the friend id; its presence selects friend-remark mode.
     */
    public static final String USER_ID = "USER_ID";
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;

    @ViewInject(R.id.etUserNewName)
    private MyEdittextView etUserNewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * False saves the user's own nickname, true saves a friend remark; set once in initView.
     */
    private boolean isEditUserInfo = false;

    /**
     * Friend id from the USER_ID extra; null or empty in own-name mode.
     */
    String frd_uid;

    private void initView() {
        tvTitle.setText(R.string.editusername_title);
        frd_uid = getIntent().getStringExtra(USER_ID);
        username = getIntent().getStringExtra(USER_NAME);
        // An empty string counts the same as a missing extra, so both select own-name mode.
        if (TextUtils.isEmpty(frd_uid)) {
            isEditUserInfo = false;
        } else {
            isEditUserInfo = true;
        }
        etUserNewName.setText(username);
    }


    @Event(R.id.ivTitleBack)
    private void back(View v) {
        finish();
    }

    @Event(R.id.ivClearText)
    private void clearName(View v) {
        etUserNewName.setText("");
    }

    @Event(R.id.ivTitleRight)
    private void more(View v) {
        LogUtil.e("是否是修改用户个人资料==>" + isEditUserInfo);
        if (isEditUserInfo) {
            editFrendName();
        } else {
            editUserName();
        }
    }

    /**
     * Replaced in initView by the USER_NAME extra, which is null when the launcher does not pass
     * it.
     */
    String username = "";

    private void editUserName() {
        String password = "";
        // Trimmed first, so a field of only spaces counts as empty and is refused with a toast.
        String nick_name = etUserNewName.getText().toString().trim();
        if (TextUtils.isEmpty(nick_name)) {
            Utils.showToast(this, "用户名不能为空!");
        } else {
            String email = "";
            String gender = "";
            String avatar_large = "";
            String avatar_small = "";
            // Only nick_name carries a value; every other editUserInfo field is passed as an empty
            // string.
            String address = "";
            AuthroizeToolV2.getInstance().editUserInfo(new AuthroizeToolV2.UserInfoBack() {

                @Override
                public void onUserInfoBack(String json) {
                    LogUtil.e("修改个人名称返回==>" + json);
                    JSONObject object = JsonTools.getJSONObject(json);
                    String server_status = JsonTools.getString(object, "server_status");
                    String status = JsonTools.getString(object, "status");

                    // Success needs server_status "200" and status "1"; any other reply is only
                    // logged and the screen stays open.
                    if (StringUtils.isEqual(server_status, "200")) {

                        if (StringUtils.isEqual(status, "1")) {
                            EventBus.getDefault().post(new UserInfoChangeEvent());
                            UmengEvents.onEvent(UserNameEditActivity.this, "modifyRemark");
                            finish();
                        }
                    }

                }
            }, password, nick_name, email, gender, avatar_large, avatar_small, address);
        }
    }

    private void editFrendName() {
        String nick_name = etUserNewName.getText().toString().trim();
        if (TextUtils.isEmpty(nick_name)) {
            Utils.showToast(this, "好友昵称不能为空!");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("frend_id", frd_uid);
            // The remark is form-encoded before sending; e.g. "A B" becomes "A+B", and non-ASCII
            // text becomes percent escapes.
            map.put("new_mark", URLEncoder.encode(nick_name));
            AuthroizeToolV2.getInstance().sendByGet("http://dev.usercenter.example:8010/ucv2/frend/frend/change_frend_mark", map, new BaseCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.d("editFrendName==>", result + "");
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    // On failure the server's own server_error text is shown as the toast.
                    if ("200".equals(status)) {
                        Utils.showToast(UserNameEditActivity.this, "修改好友备注成功!");
                        // Friend edits post FrendListChangeEvent rather than UserInfoChangeEvent,
                        // because the friend list changed, not the user's profile.
                        EventBus.getDefault().post(new FrendListChangeEvent());
                        UmengEvents.onEvent(UserNameEditActivity.this, "modifyRemark");
                        finish();
                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        Utils.showToast(UserNameEditActivity.this, server_error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors go only to the base callback; no message is shown and the
                    // screen stays open.
                    super.onError(ex, isOnCallback);
                }
            });
        }
    }

}
