/*
 * Home screen that pages through live streams in a view pager and shows the same streams as
 * markers on a map; tapping a marker turns the pager to that stream. Buttons built from
 * annotations start recording, phone live streaming, box live streaming, friend pages and sharing.
 * New streams arrive through addNewMovie, which adds them to the pager adapter and shows a tip for
 * three seconds. Sharing builds a link for the stream on the current page, and onActivityResult
 * passes results back to the share library so its callbacks fire.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.calnovia.libumengshare.ShareUtils;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.HomeZhiboImgPagerAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.HomeBaiduMapUtil;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.ModeTypeSelectPup;
import com.calnovia.showsports.view.SelectShowMyItemsDialog;
import com.calnovia.showsports.view.SelectZhiboTypeDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {


    HomeBaiduMapUtil mHomeBaiduMapUtil;
    @ViewInject(R.id.rlNoZhiBoView)
    private RelativeLayout rlNoZhiBoView;

    @ViewInject(R.id.vpLunBoImageContent)
    private ViewPager vpLunBoImageContent;
    HomeZhiboImgPagerAdapter mHomeZhiboImgPagerAdapter;
    @ViewInject(R.id.tvModeType)
    private TextView tvModeType;
    ModeTypeSelectPup mModeTypeSelectPup;
    private SelectZhiboTypeDialog mSelectZhiboTypeDialog;

    @ViewInject(R.id.tvNewZhiboTip)
    private TextView tvNewZhiboTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything else touches the annotated view fields, because they
        // stay null until then.
        x.view().inject(this);
        //选择debug模式
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The map is set up first because the pager adapter takes the map helper in its
        // constructor and marks streams on it.
        initBaiduMap();
        initViewPaper();
        initModePup();
    }

    private void initViewPaper(){
        new MyHandler(this);
        mHomeZhiboImgPagerAdapter=new HomeZhiboImgPagerAdapter(this,mHomeBaiduMapUtil,rlNoZhiBoView);
        vpLunBoImageContent.setAdapter(mHomeZhiboImgPagerAdapter);
        // Asks the adapter to load the list of live streams. The "no stream" view handed to it
        // gives the adapter a view it can use when the list is empty.
        mHomeZhiboImgPagerAdapter.getLiveList();
    }
    private void initBaiduMap(){
        MapView mvRightMapView = (MapView) findViewById(R.id.mvRightMapView);
        mHomeBaiduMapUtil = new HomeBaiduMapUtil(this, mvRightMapView);
        mHomeBaiduMapUtil.setOnMovieMarkerClickListener(
                new HomeBaiduMapUtil.OnMovieMarkerClickListener() {
                    @Override
                    public void onClick(ZhiboMovie movie) {
                        // An index of -1 means the marker's stream is not in the adapter's list,
                        // and the pager is then left where it is.
                        int index = mHomeZhiboImgPagerAdapter.getZhiboMovieIndex(movie);
                        if (index != -1) {
                            vpLunBoImageContent.setCurrentItem(index);
                        }
                    }
                });

    }
    CountDownTimer mNewZhiboTipTimer;
    public void addNewMovie(ZhiboMovie newmovie){
        LogUtil.e("新增直播的roomid===>"+newmovie.getBraod_content());
    // The body runs on the UI thread because it changes views and the adapter, so this method may
    // be called from any thread.
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            tvNewZhiboTip.setText(newmovie.getBraod_content());
            tvNewZhiboTip.setVisibility(View.VISIBLE);
            mHomeZhiboImgPagerAdapter.addNewMovie(newmovie,new HomeZhiboImgPagerAdapter.OnNewZhiboFlashListener() {
                @Override
                public void flash() {
                    // Setting the same adapter again makes the pager rebuild its pages after the
                    // list has grown.
                    vpLunBoImageContent.setAdapter(mHomeZhiboImgPagerAdapter);
                }
            });
            // Each new movie's tip shows a full 3 seconds: the timer of the one before is cancelled.
            if (mNewZhiboTipTimer != null) {
                mNewZhiboTipTimer.cancel();
            }
            mNewZhiboTipTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Hiding the tip is posted to the UI thread, since it changes a view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNewZhiboTip.setVisibility(View.GONE);
                        }
                    });

                }
            }.start();
        }
    });

    }
    /**
     * Cycles the pager one page every 3000 ms while message 200 keeps rescheduling itself. Message
     * -100 removes pending 200 and 300 messages, which stops the cycle.
     */
    class MyHandler extends Handler {
        //弱引用可以避免 Activity的内存泄露
        WeakReference<MainActivity> mActivityReference;
        HomeZhiboImgPagerAdapter adapter;

        MyHandler(MainActivity activity) {
            mActivityReference = new WeakReference<MainActivity>(activity);
            // The adapter is read from the activity only once, when the handler is built, so a
            // later change to the activity's field is not seen here.
            adapter = mActivityReference.get().mHomeZhiboImgPagerAdapter;
        }

        int index = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -100) {
                removeMessages(200);
                removeMessages(300);
            } else if (msg.what == 200) {
                // Earlier copies of message 200 are removed first, so only one cycle stays queued.
                removeMessages(200);
                mActivityReference.get().vpLunBoImageContent.setCurrentItem(index);
                index++;
                if (mActivityReference.get() != null&&adapter.getCount()>=1) {
                    // The index goes back to 0 once it has passed the adapter's count, so paging
                    // starts again from the first page.
                    if(index>adapter.getCount()){
                        index=0;
                    }
                    Message msgNew = obtainMessage();
                    msgNew.what = 200;
                    sendMessageDelayed(msgNew, 3000);
                }
            }
        }
    }

    @Event(value = R.id.tvModeType,type = View.OnClickListener.class)
    private void onClick(View view){
        LogUtil.e("点击事件");
      try {
          LogUtil.e("弹出窗口0===>"+mModeTypeSelectPup.getHeight());
          int[] location = new int[2];
          view.getLocationOnScreen(location);
          // The popup is placed so that its bottom edge meets the top of the tapped view. For
          // example, with the view at y=1800 and a popup 300 high, it is shown at y=1500.
          mModeTypeSelectPup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]-mModeTypeSelectPup.getHeight());
      }catch (Exception e){
          e.printStackTrace();
      }

    }

    private void initModePup(){
        // The popup is built only once, so the selection listener is attached only once.
        if(mModeTypeSelectPup==null){
            mModeTypeSelectPup=new ModeTypeSelectPup(this,tvModeType);
           mModeTypeSelectPup.setOnModeSelectListener(new ModeTypeSelectPup.OnModeSelectListener() {
               @Override
               public void onModeSelect(int modetype, String modename) {
                   LogUtil.e("选择模式===>"+modetype+"|"+modename);
               }
           });
        }
    }
    @Event(R.id.ivLuBoToZhiBo)
    private void toLuBo(View v){
        Intent toLuBo=new Intent(this, LuBoPhoneActivity.class);
        startActivity(toLuBo);
    }

    @Event(R.id.ivHomeToZhiBo)
    private void toZhiBo(View v){
        UmengEvents.onEvent(MainActivity.this,"myFriendsSpaceLive");
        // The dialog and its listener are created on first use and reused afterwards. Any type
        // other than the phone type opens box live streaming.
        if(mSelectZhiboTypeDialog==null){
            mSelectZhiboTypeDialog=new SelectZhiboTypeDialog(this);
            mSelectZhiboTypeDialog.setOnZhiboTypeSelectedListener(new SelectZhiboTypeDialog.OnZhiboTypeSelectedListener() {
                @Override
                public void typechange(int fromType) {
                    if(fromType==SelectZhiboTypeDialog.ZHIBO_TYPE_PHONE){
                        startActivity(new Intent(MainActivity.this, ZhiBoPhoneActivity.class));
                    }else {
                        toHeZiZhiBo();
                    }
                }
            });
        }
        mSelectZhiboTypeDialog.show();
    }

    /**
     * 获取盒子推流地址，用它作播放地址打开盒子直播
     */
    private void toHeZiZhiBo(){
        SetHeZiActivity.getAppPushURL(new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                // The server reports its status as the string "200". Only then is the push URL
                // from the "data" object used as the play path; otherwise the server's error text
                // is shown.
                if ("200".equals(JsonTools.getString(jobj, "server_status"))) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("playMode", 4101);
                    mBundle.putString("path", JsonTools.getString(JsonTools.getJSONObject(jobj, "data"), "pushURL"));
                    Intent toZhiBo=new Intent(MainActivity.this, ZhiBoHeZiActivity.class);
                    toZhiBo.putExtra(ZhiBoHeZiActivity.DATA, mBundle);
                    startActivity(toZhiBo);
                } else {
                    Utils.showToast(MainActivity.this, JsonTools.getString(jobj, "server_error"));
                }
            }
        });
    }
    @Event(R.id.ivLookFrendMovie)
    private void toLookFrendMovie(View view){
        Intent toFrendsMovie=new Intent(this, FrendsMovieActivity.class);
        startActivity(toFrendsMovie);
    }

    SelectShowMyItemsDialog mSelectShowMyItemsDialog;
    @Event(R.id.llToLogin)
    private void toLogin(View v){
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int ivWidth=(int) getResources().getDimension(R.dimen.w20dp);
        if(mSelectShowMyItemsDialog==null){
            mSelectShowMyItemsDialog=new SelectShowMyItemsDialog(this);
        }
        mSelectShowMyItemsDialog.show();
    }

    @Event(R.id.llToMyUserCenter)
    private void toUserCenter(View v){
        Intent toUserCenter=new Intent(this, UserCenterActivity.class);
        startActivity(toUserCenter);
    }
    @Event(R.id.ivHomeToMyZone)
    private void toMyZone(View v){
        Intent toMyZone=new Intent(this, MyZoneActivity.class);
        startActivity(toMyZone);
    }
    @Event(R.id.ivHomeToMyFrends)
    private void toMyFrends(View v){
        Intent toMyFrends=new Intent(this, MyFrendsActivity.class);
        startActivity(toMyFrends);
    }
    @Event(R.id.ivHomeShareToZhiBo)
    private void toShareZhiBo(View v){
        shareZhiBo();
    }

    private void shareZhiBo(){
        // A null or empty list ends the share right away, since there is no page to share.
        if(mHomeZhiboImgPagerAdapter.getZhiboList()==null||mHomeZhiboImgPagerAdapter.getZhiboList().size()<1){
            Utils.showToast(this,"直播好友列表为空,不能微分享！");
            return;
        }
        // The current page index is used as the list index, so the stream shared is the one on
        // screen.
        ZhiboMovie movie=mHomeZhiboImgPagerAdapter.getZhiboList().get(vpLunBoImageContent.getCurrentItem());
        if(movie==null){
            Utils.showToast(this,"直播好友列表为空,不能微分享！");
            return;
        }
        String showname=movie.getUserName();
        String avatar_small=movie.getActivityPicUrl();
        mShareUtils = new ShareUtils(this);
        mShareUtils.setUmShareListener(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                //分享成功的监听
                if (platform.name().equals("WEIXIN_FAVORITE")) {
                    LogUtil.e(platform + " 收藏成功啦");
                } else {
                    Toast.makeText(MainActivity.this, " 分享成功！",
                            Toast.LENGTH_SHORT).show();
                    LogUtil.e(platform + " 分享成功啦");
                    if (platform == SHARE_MEDIA.QQ) {
                        UmengEvents.onEvent(MainActivity.this, "QQShare");
                    } else if (platform == SHARE_MEDIA.QZONE) {
                        UmengEvents.onEvent(MainActivity.this, "QQShare");
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        UmengEvents.onEvent(MainActivity.this, "wxMomentsShare");
                    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        UmengEvents.onEvent(MainActivity.this, "wxFriendsShare");
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {


                Toast.makeText(MainActivity.this, " 分享失败！",
                        Toast.LENGTH_SHORT).show();
                LogUtil.e(platform + " 分享失败啦");

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {


                Toast.makeText(MainActivity.this, " 分享取消了！",
                        Toast.LENGTH_SHORT).show();
                LogUtil.e(platform + " 分享取消了");
            }
        });
        mShareUtils.setShare_content_title(showname+"正在直播");
        mShareUtils.setShare_content_text(showname + "正在直播,快来围观吧~~~");
        // The name and the play URL may hold spaces, "&" or "?": they go into the link encoded.
        String target="http://share.example:8010/ss/shareLive/share?username="+URLEncoder.encode(showname)+"&uid="+movie.getUserId()+"&site="+URLEncoder.encode(movie.getPlayURL())+"&from=groupmessage&isappinstalled=0";
        LogUtil.e("分享的URL==》"+target);
        mShareUtils.setShare_content_url(target);
        UMImage image;
        // The app icon is used as the share image when the stream has no picture URL.
        if (TextUtils.isEmpty(avatar_small)) {
            image = new UMImage(this, R.mipmap.ic_log);
        } else {
            image = new UMImage(this, avatar_small);
        }
        mShareUtils.setShare_content_image(image);
        UmengEvents.onEvent(this,"enableShare");
        mShareUtils.show();
    }

    ShareUtils mShareUtils;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        //用于回调
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

}
