/*
 * Shows the user's friends together with live-stream entries, with search by typed or spoken key,
 * accept and delete buttons on each row, and a scroll-to-top shortcut. Loading runs as a chain.
 * getLiveList shows a loading dialog and requests the live streams, and however that request ends
 * it calls getFrendList, whose callbacks hide the dialog. Both results, the search keys and the
 * row actions all go to one MyFrendsListAdapter. A FrendListChangeEvent restarts the chain, so the
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.MyFrendsListAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.base.MyActivityManager;
import com.calnovia.showsports.bean.MyFrend;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.event.FrendListChangeEvent;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_frends)
public class MyFrendsActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.etSearchMain)
    private EditText etSearchMain;

    @ViewInject(R.id.lvMyFrends)
    private MyListView lvMyFrends;
    /**
     * Created on first use by showLoadingDialog and reused after that. It stays null if the dialog
     * was never shown, which hideLoadingDialog allows for.
     */
    HLoadingDialog mHLoadingDialog;

    private MyFrendsListAdapter mMyFrendsListAdapter;
    @ViewInject(R.id.rlWithFrendTip)
    private View rlWithFrendTip;
    @ViewInject(R.id.tvNoFrendTip)
    private View tvNoFrendTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which dereferences the injected views; without it those fields
        // would still be null.
        x.view().inject(this);
        // Registering before the first load means a FrendListChangeEvent posted while loading
        // still triggers a refresh.
        EventBus.getDefault().register(this);
        initView();


        getLiveList();
    }

    private void initView() {
        tvTitle.setText(R.string.myfrends_title);
        mMyFrendsListAdapter = new MyFrendsListAdapter(this);
        lvMyFrends.setAdapter(mMyFrendsListAdapter);
        // MyListView reports the row position and the button that was tapped, and the button id
        // picks the adapter action. Ids other than accept and delete do nothing.
        lvMyFrends.setOnItemDeleteListener(new MyListView.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position, View btn) {
                LogUtil.e("点击的是第" + position + "按钮是==>" + btn.getId());

                switch (btn.getId()) {
                    case R.id.btnAccept://接受按钮
                        mMyFrendsListAdapter.acceptAddFrend(position);
                        break;
                    case R.id.btnDelete://删除按钮
                        mMyFrendsListAdapter.delFrend(position);
                        break;
                }
            }
        });
    }

    @Event(R.id.etSpeak)
    private void toSpeeak(View v) {
        Intent toSpeak = new Intent(this, SpeakActivity.class);
        startActivityForResult(toSpeak, SpeakActivity.REQUEST_SPEACH);
    }

    @Event(R.id.ivSearchMain)
    private void search(View v) {
        // Trimming turns a key of only spaces into an empty string before the adapter sees it.
        String key = etSearchMain.getText().toString().trim();
        UmengEvents.onEvent(this, "textSearch");
        mMyFrendsListAdapter.search(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only acts on voice results from SpeakActivity that came back OK with data; a cancelled
        // recognition leaves the list as it is.
        if (requestCode == SpeakActivity.REQUEST_SPEACH && resultCode == RESULT_OK && data != null) {
            String key = data.getStringExtra("RESULT_SPEACH");
            LogUtil.e("语音搜索返回===>" + key);

            mMyFrendsListAdapter.search(key);
        }
    }

    @Event(R.id.llBack)
    private void back(View v) {
        MainActivity mainActivity = (MainActivity) MyActivityManager.getInstance().getActivity(MainActivity.class.getName());
        LogUtil.e("更新首页地图===>" + mainActivity);


        finish();
    }

    @Event(R.id.tvMyFrendsTop)
    private void toMyFrendsTop(View v) {
        // Position 0 means the first row is at least partly visible, so the user gets a toast
        // instead of a scroll.
        int position = lvMyFrends.getFirstVisiblePosition();
        LogUtil.e("位置是==》" + position);
        if (position == 0) {
            Utils.showToast(this, "已到顶部!");
        } else {
            lvMyFrends.smoothScrollToPosition(0);
        }
    }

    @Event(R.id.ivMyFrends)
    private void toAddFrend(View v) {
        Intent toAddFrend = new Intent(this, AddFrendsActivity.class);
        startActivity(toAddFrend);
    }

    /**
     * Sends no query parameters. The dialog shown here is closed only by getFrendList's callbacks,
     * so the two requests have to stay chained.
     */
    private void getLiveList() {
        Map<String, String> map = new HashMap<String, String>();

        showLoadingDialog();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.server.example:8010/ss/mobileLive/getLives", map, new BaseCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // The friend request goes out before the live result is parsed, so it is sent even
                // when the status is not "200".
                getFrendList();

                LogUtil.e("getLiveList==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                // The status is compared as a string. Any other value shows the server's
                // server_error text as a toast.
                if ("200".equals(status)) {
                    JSONObject jdata = JsonTools.getJSONObject(jobj, "data");
                    JSONArray jarry = JsonTools.getJSONArray(jdata, "lives");
                    ArrayList<ZhiboMovie> zhiboMovies = ZhiboMovie.fomatFromJson(jarry);

                    // A null or empty live list shows the no-friends tip and hides the list
                    // header; one or more entries do the reverse.
                    if (zhiboMovies == null || zhiboMovies.size() < 1) {
                        tvNoFrendTip.setVisibility(View.VISIBLE);
                        rlWithFrendTip.setVisibility(View.GONE);
                    } else {
                        rlWithFrendTip.setVisibility(View.VISIBLE);
                        tvNoFrendTip.setVisibility(View.GONE);
                    }

                    mMyFrendsListAdapter.setZhiboMovies(zhiboMovies);
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(MyFrendsActivity.this, server_error);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The friend list still loads on failure, because its callbacks are what dismiss
                // the loading dialog.
                getFrendList();
            }
        });
    }

    /**
     * Public, so other code can switch between the two states. Passing true shows tvNoFrendTip and
     * hides rlWithFrendTip.
     */
    public void showNoFrends(boolean isnofrends) {
        if (isnofrends) {
            tvNoFrendTip.setVisibility(View.VISIBLE);
            rlWithFrendTip.setVisibility(View.GONE);
        } else {
            tvNoFrendTip.setVisibility(View.GONE);
            rlWithFrendTip.setVisibility(View.VISIBLE);
        }
    }

    private void getFrendList() {
        Map<String, String> map = new HashMap<String, String>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.server.example:8010/ucv2/frend/frend/get_my_frends", map, new BaseCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                hideLoadingDialog();
                Log.d("getFrendList==>", result + "");
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    // Here the array sits directly under "data", while the live list is nested
                    // under "data" then "lives".
                    JSONArray jarry = JsonTools.getJSONArray(jobj, "data");
                    ArrayList<MyFrend> frendlist = MyFrend.fomatFromJson(jarry);
                    LogUtil.e("000myFrendList.size()==>" + (frendlist == null ? 0 : frendlist.size()));
                    mMyFrendsListAdapter.setMyFrendList(frendlist);
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(MyFrendsActivity.this, server_error);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                hideLoadingDialog();
            }
        });
    }

    /**
     * No threadMode is given, so EventBus delivers this on the thread that posted the event,
     * whatever the method name suggests.
     */
    @Subscribe
    public void onEventMainThread(FrendListChangeEvent event) {
        LogUtil.e("刷新好友列表开始!");
        // The whole chain runs again, so the loading dialog reappears and both lists are reloaded.
        getLiveList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses any dialog still showing so it does not outlive the activity's window.
        hideLoadingDialog();
    }

    public void showLoadingDialog() {
        if (mHLoadingDialog == null) {
            mHLoadingDialog = new HLoadingDialog(this);
        }
        mHLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mHLoadingDialog != null) {
            // Any exception from dismiss is ignored so that teardown carries on.
            try {
                mHLoadingDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
