/*
 * Screen with a fixed title that requests the list of live streams once, on creation, and shows it
 * in a grid. getLiveList sends a GET with no parameters through AuthroizeToolV2. On a "200"
 * server_status it converts data.lives into ZhiboMovie objects and hands them to the adapter;
 * otherwise it shows server_error as a toast when one is present.
 */
package com.calnovia.showsports.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.ZhiBoMovieGridAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class LookFrendZhiBoActivity extends BaseActivity {
    private TextView tvTitle;
    //正在直播
    private GridView mMyGridView;
    private ZhiBoMovieGridAdapter mMyGridAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_frend_zhibo);
        initGridView();
        getLiveList();
    }
    private void initGridView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("好友直播");
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMyGridView = (GridView) findViewById(R.id.mMyGridView);
        // getDimension returns pixels as a float, and the doubling happens before the int cast, so
        // 300.5 px becomes 601.
        int gridwidth = (int) (getResources().getDimension(R.dimen.w443dp)*2);
        // Changes the existing layout params in place during onCreate, before the grid is first
        // laid out.
        mMyGridView.getLayoutParams().width = gridwidth;
        mMyGridAdapter = new ZhiBoMovieGridAdapter(LookFrendZhiBoActivity.this);
        mMyGridView.setAdapter(mMyGridAdapter);
    }
    private void getLiveList() {
        // The map is empty, so the request carries no query parameters.
        Map<String,String> map= new HashMap<>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.server.example:8010/ss/mobileLive/getLives", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("getLiveList==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj,"server_status");
                if("200".equals(status)){
                    // Reads the lives array nested in the response's data object.
                    JSONArray lives = JsonTools.getJSONArray(JsonTools.getJSONObject(jobj,"data"),"lives");
                    ArrayList<ZhiboMovie> zhiboMovies = ZhiboMovie.fomatFromJson(lives);
                    mMyGridAdapter.setZhiboMovieList(zhiboMovies);
                }else{
                    String server_error = JsonTools.getString(jobj,"server_error");
                    if(!TextUtils.isEmpty(server_error)){
                        Utils.showToast(LookFrendZhiBoActivity.this,server_error);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
