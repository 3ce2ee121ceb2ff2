/*
 * Lets the user pick friends for a privacy setting on the recorded videos passed in, then uploads
 * each video and applies that setting. onCreate reads the video list from the intent and loads the
 * friend list into the adapter. However that request ends, mHandler runs a three-step countdown
 * shown in LuboUpDialog and then calls startUpFile, unless the confirm button started the upload
 * first or the dialog was dismissed. startUpFile runs one upload chain per video; each chain adds
 * to the success or failure counter and calls checkUpFinish, which closes the page once the counts
 * add up to the total.
 */
package com.calnovia.showsports.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.SetYinSiFrendsListAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.bean.MyFrend;
import com.calnovia.showsports.event.FlashMyMovieEvent;
import com.calnovia.showsports.fragment.MyZoneBaseFragment;
import com.calnovia.showsports.utils.LesLuboMovieUpUtils;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.LuboUpDialog;
import com.letvcloud.sdk.gandalf.BlockCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ContentView annotation sets the layout, and the inject call in onCreate wires the annotated
 * views and click handlers, so fields such as lvAddFrends are null until that call has run.
 */
@ContentView(R.layout.activity_set_movie_yinsi)
public class SetLuboMovieYinsiActivity extends BaseActivity {

    //选择的要上传的录播视频列表
    public static final String LUBO_MOVIE_PATH="LUBO_MOVIE_PATH";
    //好友列表
    @ViewInject(R.id.lvAddFrends)
    private ListView lvAddFrends;
    //标题相关
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    //就一个确定
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;
    //底部的全屏全选
    private View rlSelectAll;
    //底部的全屏全选
    private CheckBox cbSelectAll;
    //adapter
    private SetYinSiFrendsListAdapter mSetYinSiFrendsListAdapter;
    //录播列表
    ArrayList<LuboMovie> mNeedUpMovies;

    //进度条
    HLoadingDialog mHLoadingDialog;

    //录播视频上传开始弹性框
    LuboUpDialog mLuboUpDialog;
    //是否全选
    boolean isselectall=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // The cast fails if the extra under this key is not an ArrayList; for a non-empty list the
        // element type is only checked later, when items are read.
        mNeedUpMovies=(ArrayList<LuboMovie>)getIntent().getSerializableExtra(LUBO_MOVIE_PATH);

        // Null or empty input closes the page before the friend list is requested, so no countdown
        // or upload can start with nothing to send.
        if(mNeedUpMovies==null||mNeedUpMovies.size()<1){
            Utils.showToast(this,"视频信息错误，请重试!");
            finish();
            return;
        }
        LogUtil.e("传递过来的视频==>"+mNeedUpMovies.size());
        // initView must run before getFrendList, because the friend-list callback hands its data
        // to the adapter that initView creates.
        initView();
        getFrendList();
    }

    private void initView() {
        tvTitle.setText("隐私");
        ivTitleRight.setText("确定");
        mSetYinSiFrendsListAdapter=new SetYinSiFrendsListAdapter(this);
        // Whatever argument the adapter passes, the page leaves select-all mode, so setYinSi later
        // sends the ticked friends.
        mSetYinSiFrendsListAdapter.setOnAllSelectListener(new SetYinSiFrendsListAdapter.OnAllSelectListener() {
            @Override
            public void onSelectAll(boolean isallselected) {
                //点过好友后由勾选的好友决定谁不可见，不再是所有好友可见（全部勾选也一样）
                isselectall=false;
                cbSelectAll.setChecked(isselectall);
            }
        });
        lvAddFrends.setAdapter(mSetYinSiFrendsListAdapter);
        // These two views are looked up by hand rather than injected, so the select-all listener
        // above relies on no friend being tapped before these lines run.
        rlSelectAll=findViewById(R.id.rlSelectAll);
        cbSelectAll=(CheckBox) findViewById(R.id.cbSelectAll);
        rlSelectAll.setOnClickListener(btnsOnClickListener);
        cbSelectAll.setOnClickListener(btnsOnClickListener);
    }

    /**
     * The row and the check box share this listener, so a tap on either toggles the same flag;
     * setChecked then overwrites the box's own toggle so it always matches isselectall.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rlSelectAll:
                case R.id.cbSelectAll:
                    //全屏全选按钮
                    isselectall=!isselectall;
                    LogUtil.e("是否全选-->"+isselectall);
                    cbSelectAll.setChecked(isselectall);
                    // The adapter receives the inverse: turning select-all on calls
                    // setSelectAll(false), and turning it off calls setSelectAll(true).
                    mSetYinSiFrendsListAdapter.setSelectAll(!isselectall);
                    break;
            }
        }
    };

    @Event(R.id.ivTitleRight)
    private void tosetYinSi(View view){
        // Starts the upload at once; the non-zero total that startUpFile sets makes the next
        // countdown tick stop without rescheduling.
        startUpFile();
    }

    @Event({R.id.ivTitleLeft})
    private void back(View view){
        finish();
    }

    private void getFrendList(){
        String url = "http://api.example:8010/ucv2/frend/frend/get_my_frends";
        Map<String, String> parmas = new HashMap<>();
        AuthroizeToolV2.getInstance().sendByGet(url, parmas, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("getFrendList==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status=JsonTools.getString(jobj,"server_status");
                // Only server_status "200" passes friends to the adapter; any other status shows
                // server_error when the body has one and gives the adapter no data from this call.
                if("200".equals(status)){
                    JSONArray data = JsonTools.getJSONArray(jobj,"data");
                    ArrayList<MyFrend> myFrendList=MyFrend.fomatFromJson(data);
                    LogUtil.e("000myFrendList.size()==>"+myFrendList.size());
                    mSetYinSiFrendsListAdapter.setMyFrendList(myFrendList);
                }else{
                    String server_error=JsonTools.getString(jobj,"server_error");
                    if(!TextUtils.isEmpty(server_error)){
                        Utils.showToast(SetLuboMovieYinsiActivity.this,server_error);
                    }
                }
                // The countdown is started after both success and error, so a failed friend list
                // still leads to an automatic upload, just with no friends to pick.
                mHandler.sendEmptyMessage(MSG_DAOJISHI_START);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                mHandler.sendEmptyMessage(MSG_DAOJISHI_START);
            }
        });
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so its
     * messages run on the main thread. Message 1 drives one countdown step per second; message 2,
     * sent when the countdown dialog is dismissed, resets the count to 3 and drops pending steps.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_DAOJISHI_START:
                    // Breaking here also ends the chain, because only the else branch below
                    // schedules the next step.
                    if(isFinishing()||isChangingConfigurations()||LUBO_MOVIE_ALL_UP_NUM>0){
                        //已离开、转屏重建（新页面自己倒计时）或已点确定开始上传，不再倒计时
                        break;
                    }
                    // Worked example from 3: the first three ticks show 3, 2 and 1, each lowering
                    // mWaitTime in showLuboUpDialog; the fourth tick, about three seconds after
                    // the first, finds 0 and starts the upload.
                    if(mWaitTime<1){
                        //用完了
                        removeMessages(MSG_DAOJISHI_START);
                        mWaitTime=3;
                        hideLuboUpDialog();
                        //上传文件
                        startUpFile();
                    }else {
                        showLuboUpDialog();
                        sendEmptyMessageDelayed(MSG_DAOJISHI_START,1000);
                    }
                    break;
                //取消倒计时
                case 2:
                    mWaitTime=3;
                    removeMessages(MSG_DAOJISHI_START);
                    break;
            }
        }
    };

    public static final int MSG_DAOJISHI_START=1;

    /**
     * Counters for one upload run; every handleInit adds one to success or failure, and
     * checkUpFinish closes the page only when their sum reaches the total.
     */
    private int LUBO_MOVIE_ALL_UP_NUM=0;
    private int LUBO_MOVIE_SUCC_UP_NUM=0;
    private int LUBO_MOVIE_FAIL_UP_NUM=0;

    /**
     * Reached from the confirm button or the end of the countdown; resetting the counters first
     * makes each run count from zero.
     */
    private void startUpFile(){
        LUBO_MOVIE_SUCC_UP_NUM=0;
        LUBO_MOVIE_FAIL_UP_NUM=0;
        LogUtil.e("上传文件开始");
        LUBO_MOVIE_ALL_UP_NUM=mNeedUpMovies.size();
        showLoadingDialog();
        for(final LuboMovie movie:mNeedUpMovies){
            // Each video gets its own callback, and the final movie variable lets the nested
            // callbacks delete the matching database record.
            LesLuboMovieUpUtils.getInstance().UplodadCheck(movie.getFilepath(), new BlockCallback() {
                @Override
                public void handleComplete(int statusCode, String desc) {
                    LogUtil.e("上传文件开始"+"handleComplete"+desc);
                }

                @Override
                public void handleProgress(double progress, double bytePerSec) {
                    LogUtil.e("视频文件上传进度====>"+progress+"参数==>"+bytePerSec);
                }

                @Override
                public void handleInit(String token, String videoId, String requestId) {
                    LogUtil.e("上传文件开始"+"token = "+token);
                    LogUtil.e("上传文件开始"+"videoUnique = "+requestId);
                    LogUtil.e("上传文件开始"+"videoId"+videoId);
                    // An empty videoId from the upload counts as a failure and no info request is
                    // sent.
                    if(TextUtils.isEmpty(videoId)){
                        LUBO_MOVIE_FAIL_UP_NUM++;
                        checkUpFinish();
                    }else{
                        if(TextUtils.isEmpty(videoId)){
                            Utils.showToast(SetLuboMovieYinsiActivity.this,"录播视频信息错误ID不能为空");
                        }else{
                            String url="http://api.example:8010/ss/mobileLive/uploadVideoInfo";
                            Map<String,String> pors=new HashMap<String, String>();
                            // The upload's videoId is sent as videoIdLe; the server answers with
                            // its own videoId in data, and that is the id the privacy request
                            // uses.
                            pors.put("videoIdLe",videoId);
                            AuthroizeToolV2.getInstance().sendByGetBj(url, pors, new BaseCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    LogUtil.e("uploadVideoInfo==>"+result);
                                    JSONObject jobj=JsonTools.getJSONObject(result);
                                    String status=JsonTools.getString(jobj,"server_status");
                                    // A 200 status counts as success even if data lacks videoId;
                                    // the local record is still deleted and only the privacy step
                                    // is skipped, with a toast.
                                    if("200".equals(status)){
                                        //成功
                                        LUBO_MOVIE_SUCC_UP_NUM++;
                                        //删除本地数据库
                                        LocalMovieDbUtils.getInstance().delMovie(movie);
                                        JSONObject jobdata=JsonTools.getJSONObject(jobj,"data");
                                        final String videoid=JsonTools.getString(jobdata,"videoId");
                                        if(TextUtils.isEmpty(videoid)){
                                            Utils.showToast(SetLuboMovieYinsiActivity.this,"录播视频信息错误ID不能为空");
                                        }else{
                                            //设置隐私
                                            setYinSi(videoid);
                                        }
                                    }else {
                                        //失败
                                        LUBO_MOVIE_FAIL_UP_NUM++;
                                        String server_error=JsonTools.getString(jobj,"server_error");
                                        if(!TextUtils.isEmpty(server_error)){
                                            Utils.showToast(SetLuboMovieYinsiActivity.this,server_error);
                                        }
                                    }
                                    // Called on both branches so every answered request moves the
                                    // run towards completion.
                                    checkUpFinish();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    LUBO_MOVIE_FAIL_UP_NUM++;
                                    checkUpFinish();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void checkUpFinish(){
        // Example: with 3 videos, 2 successes and 1 failure make 3, so the page hides the loading
        // dialog, posts the refresh event, shows the counts 2 and 1 and closes; after only 2
        // answers it keeps waiting.
        if(LUBO_MOVIE_ALL_UP_NUM==LUBO_MOVIE_SUCC_UP_NUM+LUBO_MOVIE_FAIL_UP_NUM){
            hideLoadingDialog();
            FlashMyMovieEvent mFlashMyMovieEvent=new FlashMyMovieEvent();
            mFlashMyMovieEvent.setVideoType(MyZoneBaseFragment.TYPE_MY_NOTUP);
            EventBus.getDefault().post(mFlashMyMovieEvent);
            Utils.showToast(this,"上传视频成功"+LUBO_MOVIE_SUCC_UP_NUM+"个，失败"+LUBO_MOVIE_FAIL_UP_NUM+"个");
            finish();
        }
    }

    //隐私设置
    private void setYinSi(String videoid) {
        // In select-all mode, which holds until a friend is tapped or the select-all toggle is
        // cleared, no privacy request is sent.
        if(isselectall){
            return;
        }
        String url="http://api.example:8010/ss/mobileLive/privacy";
        String activityId="";//对录播而言为空
        String videoId=videoid;
        String privacyType="1";//私密
        String exceptUserIds="";//除谁以外都可见
        String exceptType="";//除以外可见
        // Builds an underscore-terminated list of ticked friends' user ids: ticking users 12 and
        // 34 gives "12_34_", with the trailing separator kept.
        for(int i=0;i<mSetYinSiFrendsListAdapter.getMyFrendList().size();i++){
            if(mSetYinSiFrendsListAdapter.getMyFrendList().get(i).isselected()){
                exceptUserIds+=mSetYinSiFrendsListAdapter.getMyFrendList().get(i).getUser_id();
                exceptUserIds+="_";
            }
        }
        // If no friend is ticked the string stays empty and nothing is sent, even though
        // select-all is off.
        if(TextUtils.isEmpty(exceptUserIds))return;
        exceptType="0";

        Map<String,String> pors=new HashMap<String, String>();
        pors.put("activityId",activityId);
        pors.put("videoId",videoId);
        pors.put("privacyType",privacyType);
        pors.put("exceptUserIds",exceptUserIds);
        pors.put("exceptType",exceptType);
        // The answer only records an analytics event or shows server_error; it does not touch the
        // upload counters, and a failed request is ignored.
        AuthroizeToolV2.getInstance().sendByGet(url, pors, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("setYinSi==>"+result);
                JSONObject jobj=JsonTools.getJSONObject(result);
                String status=JsonTools.getString(jobj,"server_status");
                if("200".equals(status)){
                    UmengEvents.onEvent(SetLuboMovieYinsiActivity.this,"privacySettingOfLive");
                }else {
                    //失败
                    String server_error=JsonTools.getString(jobj,"server_error");
                    Utils.showToast(SetLuboMovieYinsiActivity.this,server_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**显示自动上传倒计时弹框*/
    public void showLuboUpDialog() {
        // The dialog and its dismiss listener are created once and reused; any dismissal, by the
        // user or by hideLuboUpDialog, cancels the countdown through message 2.
        if(mLuboUpDialog==null){
            mLuboUpDialog= new LuboUpDialog(this);
            mLuboUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.sendEmptyMessage(2);
                }
            });
        }
        // The text shows the count before it is lowered, so the first tick reads 3 and leaves
        // mWaitTime at 2.
        mLuboUpDialog.changeText(mWaitTime+"秒后自动上传");
        mWaitTime--;
        if(!mLuboUpDialog.isShowing()){
            mLuboUpDialog.show();
        }
    }

    /**隐藏自动上传倒计时弹框*/
    public void hideLuboUpDialog() {
        if(mLuboUpDialog!=null){
            try{
                // Exceptions from dismiss are swallowed so hiding the dialog cannot interrupt the
                // countdown or upload flow.
                mLuboUpDialog.dismiss();
            }catch (Exception e){}
        }
    }

    /**显示loading*/
    public void showLoadingDialog() {
        // Created on the first upload and reused by later runs.
        if(mHLoadingDialog==null){
            mHLoadingDialog= new HLoadingDialog(this);
        }
        mHLoadingDialog.show();
    }

    /**隐藏loading*/
    public void hideLoadingDialog() {
        if(mHLoadingDialog!=null){
            try{
                mHLoadingDialog.dismiss();
            }catch (Exception e){}
        }
    }

    /**
     * Seconds left in the countdown; showLuboUpDialog lowers it on each tick, and both handler
     * cases reset it to 3.
     */
    private int mWaitTime=3;
}
