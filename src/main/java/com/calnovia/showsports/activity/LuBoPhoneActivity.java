/*
 * Records a clip in one fragment and plays it back in a second fragment, both stacked in one
 * container and switched by show/hide, while a handler counts elapsed seconds for the on-screen
 * clock. The fragments call back into startTimer, paulseTimer, stopTimer, toLuBoPlayFragment and
 * toSetYinSi, and while playback is shown each tick is pushed to the registered OnPlayingListener.
 * Two map fragments, one small and one full-size, swap visibility on request and are both fed by a
 * location helper, which starts and stops together with the timer.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.fragment.LuBoPlayFragment;
import com.calnovia.showsports.fragment.LuBoRecordFragment;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.utils.ZhiboLocationUtils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.SmallMapZhiboFragment;

import java.util.ArrayList;

public class LuBoPhoneActivity extends BaseActivity {
    /**
     * Gets the elapsed second count on every tick, but only while the play fragment is the current
     * one.
     */
    public OnPlayingListener mOnPlayingListener;
    Activity mActivity;
    Toast toast;

    private View fgSmallMap;
    private View fgBigMap;
    SmallMapZhiboFragment mSmallMapZhiboFragment;
    SmallMapZhiboFragment mBigMapZhiboFragment;
    ZhiboLocationUtils mZhiboLocationUtils;

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        //实现单击事件的监听方法
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvZhiBoBack:
                    // The recording fragment is closed before the activity finishes, so recording
                    // is shut down while the activity is still alive.
                    if (mLuBoRecordFragment != null) {
                        mLuBoRecordFragment.close();
                    }
                    finish();
                    break;
                case R.id.ivZhiBoSwitchCamera:
                    // Switching the camera only makes sense while the recording fragment is shown,
                    // so it is ignored during playback.
                    if (mLuBoRecordFragment != null && mCurrentFragment instanceof LuBoRecordFragment){
                        mLuBoRecordFragment.switchCamera();
                    }
                    break;
            }
        }
    };

    private TextView tvZhiBoTime;
    private TextView tvZhiBoState;

    FrameLayout flMainHandleContainer;
    FragmentManager manager;
    LuBoRecordFragment mLuBoRecordFragment;
    LuBoPlayFragment mLuBoPlayFragment;
    Fragment mCurrentFragment;//当前显示的fragment
    HLoadingDialog mHLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        // Window flags are set before setContentView so that the first layout is already
        // full-screen and the screen stays on during recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_phone_lubo);
        initView();
    }

    private void initView() {
        manager=getFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        flMainHandleContainer = (FrameLayout) findViewById(R.id.flMainHandleContainer);
        mLuBoRecordFragment=new LuBoRecordFragment();
        mLuBoPlayFragment=new LuBoPlayFragment();
        transaction.add(R.id.flMainHandleContainer,mLuBoRecordFragment);
        transaction.add(R.id.flMainHandleContainer,mLuBoPlayFragment);
        // Both fragments are added in one transaction, and only then does toLuBoRecordFragment
        // hide the play fragment. Commits run in the order they were made, so the record fragment
        // is visible at start.
        transaction.commit();
        toLuBoRecordFragment();

        tvZhiBoTime = (TextView) findViewById(R.id.tvZhiBoTime);
        tvZhiBoState = (TextView) findViewById(R.id.tvZhiBoState);
        findViewById(R.id.tvZhiBoYinSi).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.tvZhiBoBack).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivZhiBoSwitchCamera).setOnClickListener(btnsOnClickListener);

        //地图
        fgSmallMap = findViewById(R.id.fgSmallMap);
        mSmallMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgSmallMap);
        mSmallMapZhiboFragment.setIsSmallMap(true);
        // This listener reads fgBigMap, which is assigned only a few lines below. That works
        // because changeSize runs later, on user action, when initView has finished.
        mSmallMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.VISIBLE);
                fgSmallMap.setVisibility(View.GONE);
            }
        });

        fgBigMap = findViewById(R.id.fgBigMap);
        fgBigMap.setVisibility(View.GONE);
        mBigMapZhiboFragment = (SmallMapZhiboFragment) getFragmentManager().findFragmentById(R.id.fgBigMap);
        mBigMapZhiboFragment.setIsSmallMap(false);
        mBigMapZhiboFragment.setOnChangeSizeListener(new SmallMapZhiboFragment.OnChangeSizeListener() {
            @Override
            public void changeSize() {
                fgBigMap.setVisibility(View.GONE);
                fgSmallMap.setVisibility(View.VISIBLE);
            }
        });
        // The location helper holds both map fragments so that whichever one is visible shows the
        // current position.
        mZhiboLocationUtils = new ZhiboLocationUtils(this,mSmallMapZhiboFragment,mBigMapZhiboFragment);



    }

    /**
     * 返回到录制
     */
    public void toLuBoRecordFragment(){
        FragmentTransaction transation = manager.beginTransaction();
        transation.show(mLuBoRecordFragment).hide(mLuBoPlayFragment);
        mCurrentFragment=mLuBoRecordFragment;
        transation.commit();
    }

    /**
     * 录满 去播放
     *
     * @param moviepath
     */
    public void toLuBoPlayFragment(String moviepath){
        FragmentTransaction transation = manager.beginTransaction();
        transation.show(mLuBoPlayFragment).hide(mLuBoRecordFragment);
        // The path is handed over before the commit, so the play fragment already has it when it
        // becomes visible.
        mLuBoPlayFragment.setMoviePath(moviepath);
        mCurrentFragment=mLuBoPlayFragment;
        transation.commit();
    }
    public void toSetYinSi(String moviepath){
        Intent toSetYinSi=new Intent(this, SetLuboMovieYinsiActivity.class);
        ArrayList<LuboMovie> localmovies=new ArrayList<>();
        // The single path is wrapped in a one-element list, because the target activity reads a
        // serializable list under this key.
        localmovies.add(new LuboMovie(moviepath,"",1000));
        Bundle bundle=new Bundle();
        bundle.putSerializable("LUBO_MOVIE_PATH",localmovies);
        toSetYinSi.putExtras(bundle);
        startActivity(toSetYinSi);
        // Finishing here takes this activity off the back stack, so going back from the settings
        // screen skips the recorder.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both map fragments are resumed, even the hidden one, because the two are swapped only by
        // view visibility.
        mSmallMapZhiboFragment.onResume();
        mBigMapZhiboFragment.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mSmallMapZhiboFragment.onPause();
        mBigMapZhiboFragment.onPause();
        // Location updates stop whenever the activity is paused; startTimer turns them on again.
        mZhiboLocationUtils.stop();
    }


    /**
     * 隐藏切换镜头
     * @param hide
     */

    public void hideChangeCamera(boolean hide) {
        if(hide){
            findViewById(R.id.ivZhiBoSwitchCamera).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ivZhiBoSwitchCamera).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        mZhiboLocationUtils.start();
        // The first tick comes one second later, and each tick schedules the next. Calling this
        // again while ticks are pending starts a second chain.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 暂停计时
     */
    public void paulseTimer() {
        mZhiboLocationUtils.stop();
        // Removing the pending tick freezes the count without resetting it, so a later startTimer
        // continues from the same value.
        handler.removeMessages(1);
    }

    /**
     * 停止计时
     */
    public void stopTimer() {
        mZhiBoLastTime=0;
        mZhiboLocationUtils.stop();
        // Message 2 goes through the handler queue, where it removes any pending tick and shows
        // the zero clock.
        handler.sendEmptyMessage(2);// 停止计时器
    }


    /**
     * Holds the elapsed whole seconds. It is raised once per tick and reset only by stopTimer.
     */
    int mZhiBoLastTime=0;
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mZhiBoLastTime++;
                    tvZhiBoTime.setText(getVideoTotalTimeStr());
                    handler.sendEmptyMessageDelayed(1, 1000);
                    if(mOnPlayingListener!=null&&mCurrentFragment instanceof LuBoPlayFragment){
                        mOnPlayingListener.progress(mZhiBoLastTime);
                    }
                    break;
                case 2:
                    removeMessages(1);
                    tvZhiBoTime.setText("00:00:00");
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public String getVideoTotalTimeStr(){
        return Utils.formatTime(mZhiBoLastTime);
    }

    /**
     * 设置 播放监听
     *
     * @param mOnPlayingListener
     */
    public void setOnPlayingListener(OnPlayingListener mOnPlayingListener) {
        this.mOnPlayingListener = mOnPlayingListener;
    }

    public interface OnPlayingListener {
        void progress(int currentpoint);
    }

    private void ToastMsg(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mActivity,"",Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tvZhiBoState.setText("直播停止");
        // Pending ticks are removed so the handler does not update views of a destroyed activity.
        handler.removeMessages(1);
        mZhiboLocationUtils.destory();
    }

    public void showLoadingDialog(){
        if(mHLoadingDialog==null){
            mHLoadingDialog=new HLoadingDialog(this);
        }
        mHLoadingDialog.show();
    }
    public void hideLoadingDialog(){
        if(mHLoadingDialog!=null){
            try{
                // Any exception from dismiss is swallowed, so hiding the dialog never crashes the
                // caller.
                mHLoadingDialog.dismiss();
            }catch (Exception e){

            }
        }
    }
}
