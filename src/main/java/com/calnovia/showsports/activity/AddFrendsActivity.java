/*
 * Screen for finding users and sending them friend requests. A search by typed or spoken name, or
 * by a scanned code returned from CaptureActivity, goes through searchUsers, which fills the
 * adapter's list and toggles the result and empty views. Pressing the title-right button fetches
 * the current user's info and then a token, and only after both does addUser send one add request
 * per selected row. SUCC_ADD_USER and FAIL_ADD_USER tally the outcomes, and chack closes the
 * loading dialog once every outcome is in.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.AddFrendsListAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.FrendBean;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.sctek.smartglasses.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * Description 添加好友
 */
@ContentView(R.layout.activity_add_frends)
public class AddFrendsActivity extends BaseActivity {

    @ViewInject(R.id.etSearchMain)
    private EditText etSearchMain;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;
    @ViewInject(R.id.lvAddFrends)
    private ListView lvAddFrends;
    @ViewInject(R.id.tvSearchRsTitle)
    private TextView tvSearchRsTitle;
    @ViewInject(R.id.rlWithUserTip)
    private View rlWithUserTip;
    @ViewInject(R.id.tvNoUserTip)
    private TextView tvNoUserTip;

    /**
     * Holds the rows shown in lvAddFrends; each search clears and refills its list, and adding
     * reads the selected rows from it.
     */
    private AddFrendsListAdapter mAddFrendsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the ViewInject fields, so it must run before initView touches them.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("添加好友");
        ivTitleRight.setText("添加");
        mAddFrendsListAdapter = new AddFrendsListAdapter(AddFrendsActivity.this);
        lvAddFrends.setAdapter(mAddFrendsListAdapter);
    }

    @Event(R.id.llBack)
    private void back(View v) {
        finish();
    }

    @Event(R.id.ivScaiIwCode)
    private void toScanIwcode(View v) {
        Intent toScan = new Intent(AddFrendsActivity.this, CaptureActivity.class);
        // 1945 is the request code that onActivityResult matches to read the scan result.
        startActivityForResult(toScan, 1945);
    }

    @Event(R.id.ivSpeak)
    private void toSpeeak(View v) {
        Intent toSpeak = new Intent(AddFrendsActivity.this, SpeakActivity.class);
        // The same request code is matched in onActivityResult to handle the voice result.
        startActivityForResult(toSpeak, SpeakActivity.REQUEST_SPEACH);
    }

    @Event(R.id.ivSearchMain)
    private void search(View v) {
        String key = etSearchMain.getText().toString().trim();
        // The key is trimmed first, so input made only of spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(key)) {
            Utils.showToast(AddFrendsActivity.this, "关键字不能为空");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("name", "" + key);
            searchUsers("http://dev.api.example:8010/ucv2/frend/frend/search_user_by_name", map);
        }
    }


    @Event(R.id.ivTitleRight)
    private void doAddFrends(View v) {
        // This checks only that search results exist; addUser checks again whether any row is
        // actually selected.
        if (mAddFrendsListAdapter.getMyFrendList() == null || mAddFrendsListAdapter.getMyFrendList().size() == 0) {
            Utils.showToast(this, "请先选中要添加的用户!");
            return;
        }
        // Two nested callbacks run in order: the profile supplies nick_name and avatar_large, then
        // the token call supplies uid. Only when both report "200" does addUser run; either
        // failure shows the same re-login toast.
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {

            @Override
            public void onUserInfoBack(String json) {
                LogUtil.e("userinfojson==>" + json);
                JSONObject jsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(jsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) {
                    final String nick_name = JsonTools.getString(jsonObject, "nick_name");
                    final String avatar_large = JsonTools.getString(jsonObject, "avatar_large");
                    AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
                        @Override
                        public void onAuthroizeBack(String status, String userToken, String baseToken, String uid) {
                            LogUtil.e("status==>" + status);
                            LogUtil.e("uid==>" + uid);

                            if ("200".equalsIgnoreCase(status)) {
                                addUser(uid, nick_name, avatar_large);
                            } else {
                                Utils.showToast(AddFrendsActivity.this, "读取个人信息失败，请重新登录！");
                            }
                        }
                    });
                } else {
                    Utils.showToast(AddFrendsActivity.this, "读取个人信息失败，请重新登录！");
                }
            }
        });
    }

    /**
     * Counters for finished add requests; addUser resets them for each batch and chack compares
     * their sum with the batch size.
     */
    int SUCC_ADD_USER = 0;
    int FAIL_ADD_USER = 0;

    private void addUser(String uid, String uname, String uheadimg) {
        final ArrayList<FrendBean> mNeedAddFrend = new ArrayList<>();
        // Copies only the selected rows, so the batch size passed to chack equals the number of
        // requests sent.
        for (int i = 0; i < mAddFrendsListAdapter.getMyFrendList().size(); i++) {
            if (mAddFrendsListAdapter.getMyFrendList().get(i).isselected()) {
                mNeedAddFrend.add(mAddFrendsListAdapter.getMyFrendList().get(i));
            }
        }
        if (mNeedAddFrend == null || mNeedAddFrend.size() == 0) {
            Utils.showToast(this, "请先选中要添加的用户!");
            return;
        }
        // Reset before any request is sent, so counts from a previous batch cannot reach the new
        // total early.
        SUCC_ADD_USER = 0;
        FAIL_ADD_USER = 0;
        showLoadingDialog();
        for (int i = 0; i < mNeedAddFrend.size(); i++) {

            // The analytics event name depends on whether the last search came from a scan; one
            // event is logged per selected user.
            if (isscaniwcode) {
                UmengEvents.onEvent(this, "addFriendsOfQRCodeScan");//扫码添加好友
            } else {
                UmengEvents.onEvent(this, "addFriends");
            }

            // The current user's fields go in uid, uname and uheadimg, and the target's in fid,
            // fname and fheadimg; the "" + prefix turns a null value into the string "null".
            Map<String, String> map = new HashMap<>();
            map.put("uid", "" + uid);
            map.put("uname", "" + uname);
            map.put("uheadimg", "" + uheadimg);
            map.put("fid", "" + mNeedAddFrend.get(i).getUser_id());
            map.put("fname", "" + mNeedAddFrend.get(i).getNick_name());
            map.put("fheadimg", "" + mNeedAddFrend.get(i).getAvatar_large());
            NetTool netTool = new NetTool();
            netTool.sendByGet("http://dev.api.example:8010/ucv2/frend/frend/add_frend", map, new BaseCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("addUser==>", "" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    // Only a server_status of exactly "200" counts as success. Any other status,
                    // or a network error, counts as a failure, and each of these paths calls
                    // chack.
                    if ("200".equals(status)) {
                        SUCC_ADD_USER++;
                        chack(mNeedAddFrend.size());
                    } else {
                        FAIL_ADD_USER++;
                        chack(mNeedAddFrend.size());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    FAIL_ADD_USER++;
                    chack(mNeedAddFrend.size());
                }
            });
        }
    }

    /**
     * Reports only when successes plus failures equal the batch size. For example, 3 selected rows
     * with 2 successes and 1 failure hide the dialog and show 2 succeeded and 1 failed; earlier
     * responses do nothing.
     */
    private void chack(int size) {
        if (size == FAIL_ADD_USER + SUCC_ADD_USER) {
            hideLoadingDialog();
            Utils.showToast(AddFrendsActivity.this, "发出好友添加申请成功" + SUCC_ADD_USER + "个,失败" + FAIL_ADD_USER + "个!");
        }
    }

    /**
     * Set on every search by comparing the URL, so it reflects only the most recent search.
     */
    boolean isscaniwcode = false;//是否扫码查找好友

    private void searchUsers(String url, Map<String, String> map) {

        // Any URL other than the name search, such as the scan lookup sent from onActivityResult,
        // marks the search as scan-based.
        if (StringUtils.isEqual(url, "http://dev.api.example:8010/ucv2/frend/frend/search_user_by_name")) {
            isscaniwcode = false;
        } else {
            isscaniwcode = true;
        }

        AuthroizeToolV2.getInstance().sendByGet(url, map, new BaseCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("searchUsers==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                // The list is cleared before the status check, so a failed search also empties the
                // results and shows server_error.
                mAddFrendsListAdapter.getMyFrendList().clear();
                if ("200".equals(status)) {
                    ArrayList<FrendBean> frendlist = FrendBean.fomatFromJson(JsonTools.getJSONArray(jobj, "data"));
                    if (frendlist != null) {
                        mAddFrendsListAdapter.getMyFrendList().addAll(frendlist);
                    }
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(AddFrendsActivity.this, server_error);
                }

                // An empty list shows tvNoUserTip and hides the results header; a non-empty list
                // does the reverse.
                if (mAddFrendsListAdapter.getMyFrendList().size() == 0) {
                    tvNoUserTip.setVisibility(View.VISIBLE);
                    rlWithUserTip.setVisibility(View.GONE);
                } else {
                    tvNoUserTip.setVisibility(View.GONE);
                    rlWithUserTip.setVisibility(View.VISIBLE);
                }

                mAddFrendsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Utils.showToast(AddFrendsActivity.this, "网络错误!");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result arrives in the "name" extra and is sent as frendiwcodeid; a missing
        // extra becomes the string "null".
        if (requestCode == 1945 && resultCode == RESULT_OK && data != null) {//扫一扫返回
            String resultString = data.getStringExtra("name");
            Map<String, String> map = new HashMap<>();
            map.put("frendiwcodeid", "" + resultString);
            searchUsers("http://dev.api.example:8010/ucv2/frend/frend/search_user_by_iwcode", map);
        } else if (requestCode == SpeakActivity.REQUEST_SPEACH && resultCode == RESULT_OK && data != null) { //语音搜索返回
            String key = data.getStringExtra("RESULT_SPEACH");
            LogUtil.e("语音搜索返回===>" + key);
            // Spoken text gets the same empty check as typed text but is not trimmed.
            if (TextUtils.isEmpty(key)) {
                Utils.showToast(AddFrendsActivity.this, "关键字不能为空");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("name", "" + key);
                searchUsers("http://dev.api.example:8010/ucv2/frend/frend/search_user_by_name", map);
            }
        }
    }

    HLoadingDialog mHLoadingDialog;

    public void showLoadingDialog() {
        // The dialog is created once and reused for later batches.
        if (mHLoadingDialog == null) {
            mHLoadingDialog = new HLoadingDialog(this);
        }
        mHLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mHLoadingDialog != null) {
            // Any exception thrown by dismiss is caught and ignored.
            try {
                mHLoadingDialog.dismiss();
            } catch (Exception e) {
                /* Do Nothing*/
            }
        }
    }
}
