/*
 * Renames an uploaded video. onCreate binds views with xUtils, reads VIDEO_ID and TYPE from the
 * intent, then fetches the current name from the server to prefill the input. The confirm button
 * sends the URL-encoded text as both the new name and the new description. On a server_status of
 * "200" it posts FlashMyMovieEvent with the type and finishes; otherwise it toasts server_error
 * and stays open.
 */
package com.calnovia.showsports.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.event.FlashMyMovieEvent;
import com.calnovia.showsports.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lubo_player_my_edit)
public class PlayerLuboMyEditActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.etUserNewName)
    private EditText etUserNewName;
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;


    String videoId = "";
    /**
     * Stays -100 when the intent has no TYPE extra, and is passed unchanged in the refresh event.
     */
    private int mThisMovieType = -100;
    public static final String VIDEO_ID = "VIDEO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which writes to tvTitle.
        x.view().inject(this);
        initView();
        getLuloMovie();
    }

    private void initView() {
        tvTitle.setText("编辑");
        // 获取去的videoid
        videoId = getIntent().getStringExtra(VIDEO_ID);
        mThisMovieType = getIntent().getIntExtra("TYPE", -100);
    }

    /**
     * 获取录播视频
     */
    private void getLuloMovie() {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        // On a "200" status the current name from the nested "data" object fills the input and
        // focuses it. Any other status toasts server_error; onError only defers to the base
        // callback.
        AuthroizeToolV2.getInstance().sendByGetBj("http://dev.api-host.example:8010/ss/mobileLive/getVideoInfo", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("getLuloMovie==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    String videoName = JsonTools.getString(JsonTools.getJSONObject(jobj, "data"), "videoName");
                    etUserNewName.setText(videoName);
                    etUserNewName.requestFocus();
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(PlayerLuboMyEditActivity.this, server_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 修改录播视频名称
     */
    private void editLuloMovie() {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        String newname = "";
        try {
            // The text is URL-encoded as UTF-8, for example "my run" becomes "my+run". If encoding
            // throws, an empty string is sent.
            newname = URLEncoder.encode(etUserNewName.getText().toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("newVideoName", newname);
        // The same encoded value is used as both the name and the description.
        map.put("newVideoDesc", newname);
        AuthroizeToolV2.getInstance().sendByGetBj("http://dev.api-host.example:8010/ss/mobileLive/modifyVideoName", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("editLuloMovie==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    // 得到数据并且刷新视频列表
                    Utils.showToast(PlayerLuboMyEditActivity.this, "修改视频名称成功！");
                    FlashMyMovieEvent mFlashMyMovieEvent = new FlashMyMovieEvent();
                    mFlashMyMovieEvent.setVideoType(mThisMovieType);
                    // The event carries the type received from the player screen, so listeners can
                    // refresh the matching list before this screen closes.
                    EventBus.getDefault().post(mFlashMyMovieEvent);
                    finish();
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    Utils.showToast(PlayerLuboMyEditActivity.this, server_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 返回
     */
    @Event(R.id.tvBack)
    private void back(View v) {
        finish();
    }

    /**
     * 清除名字
     */
    @Event(R.id.ibClearNewName)
    private void clearName(View v) {
        // Clears only the input field. Nothing is sent until the confirm button is pressed.
        etUserNewName.setText("");
    }

    /**
     * 确定修改
     */
    @Event(R.id.ivTitleRight)
    private void more(View v) {
        // The title-bar right button submits the rename request.
        editLuloMovie();
    }

}
