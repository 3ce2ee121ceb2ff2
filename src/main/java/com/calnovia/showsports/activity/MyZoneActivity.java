/*
 * Shows the user's videos in four ViewPager tabs: all, live, recorded and not uploaded. Each tab
 * is one MyZoneBaseFragment, created once and told its type through a TYPE argument.
 * mThisPaperIndex follows the selected page, and text search, voice-search results and the
 * select/cancel toggle all reach that page's fragment through the adapter's getItem. initView
 * looks the views up by hand, so it must run after setContentView.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.TabFragmentPagerAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.fragment.MyZoneBaseFragment;
import com.calnovia.showsports.utils.UmengEvents;

import org.xutils.common.util.LogUtil;

public class MyZoneActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText etSearchMain;
    /**
     * Set only in onPageSelected. It starts at 0, matching the first tab, so until the user
     * switches tabs every search goes to the "all" fragment.
     */
    private int mThisPaperIndex = 0;
    private ViewPager mViewPager;
    TabLayout mTabLayout;
    private TextView tvStartSelect;
    //子Fragmnet
    MyZoneBaseFragment mMyMovieAllFragment;//所有影像
    MyZoneBaseFragment mMyMovieZhiBoFragment;//直播
    MyZoneBaseFragment mMyMovieLuBoFragment;//录播
    MyZoneBaseFragment mMyMovieNoUpFragment;//未上传

    TabFragmentPagerAdapter mTabFragmentPagerAdapter;//页面适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_zone);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的空间");
        tvStartSelect = (TextView) findViewById(R.id.tvStartSelect);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        etSearchMain = (EditText) findViewById(R.id.etSearchMain);
        findViewById(R.id.ivSearchByWords).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.llBack).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.ivSearchByVoice).setOnClickListener(btnsOnClickListener);
        findViewById(R.id.tvStartSelect).setOnClickListener(btnsOnClickListener);

        // Only afterTextChanged does anything; the other two callbacks are empty.
        etSearchMain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key = etSearchMain.getText().toString().trim();
                // Fires only when the trimmed text is empty, for example after the field is
                // cleared or holds only spaces; the current tab then searches with "". Non-empty
                // text waits for the search button.
                if (TextUtils.isEmpty(key)) {
                    MyZoneBaseFragment thisFragment = (MyZoneBaseFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
                    thisFragment.search(key);
                }
            }
        });

        // Tabs are added in this order, so positions 0 to 3 are all, live, recorded and not
        // uploaded, which is the order the analytics branches in onPageSelected assume.
        mTabFragmentPagerAdapter = new TabFragmentPagerAdapter(this);

        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if (mMyMovieAllFragment == null) {
                    mMyMovieAllFragment = new MyZoneBaseFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE", MyZoneBaseFragment.TYPE_MY_ALL);
                    mMyMovieAllFragment.setArguments(args);
                }
                return mMyMovieAllFragment;
            }
        }, getString(R.string.my_zone_type_all));

        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {

                if (mMyMovieZhiBoFragment == null) {
                    mMyMovieZhiBoFragment = new MyZoneBaseFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE", MyZoneBaseFragment.TYPE_MY_ZHIBO);
                    mMyMovieZhiBoFragment.setArguments(args);
                }
                return mMyMovieZhiBoFragment;

            }
        }, getString(R.string.my_zone_type_zhibo));

        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if (mMyMovieLuBoFragment == null) {
                    mMyMovieLuBoFragment = new MyZoneBaseFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE", MyZoneBaseFragment.TYPE_MY_LUBO);
                    mMyMovieLuBoFragment.setArguments(args);
                }
                return mMyMovieLuBoFragment;
            }
        }, getString(R.string.my_zone_type_lubo));

        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if (mMyMovieNoUpFragment == null) {
                    mMyMovieNoUpFragment = new MyZoneBaseFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE", MyZoneBaseFragment.TYPE_MY_NOTUP);
                    mMyMovieNoUpFragment.setArguments(args);
                }
                return mMyMovieNoUpFragment;
            }
        }, getString(R.string.my_zone_type_notup));

        mViewPager.setAdapter(mTabFragmentPagerAdapter);
        // With four pages, a limit of 4 keeps every fragment attached, so each tab keeps its list
        // and selection mode across tab switches.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the new page first, because the lookup below and all later searches read
                // it.
                mThisPaperIndex = position;
                MyZoneBaseFragment thisFragment = (MyZoneBaseFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
                // Each tab has its own selection state, so the label is refreshed on every switch:
                // cancel while selecting, select otherwise.
                if (thisFragment.getAdapter().getChangeState()) {
                    tvStartSelect.setText("取消");
                } else {
                    tvStartSelect.setText("选择");
                }

                //统计
                if (position == 0)
                    UmengEvents.onEvent(MyZoneActivity.this, "mySpaceAll");
                else if (position == 1)
                    UmengEvents.onEvent(MyZoneActivity.this, "mySpaceLive");
                else if (position == 2)
                    UmengEvents.onEvent(MyZoneActivity.this, "mySpaceRecording");
                else if (position == 3)
                    UmengEvents.onEvent(MyZoneActivity.this, "mySpaceNonupload");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted so it runs after the TabLayout has been laid out; setupWithViewPager then builds
        // the tabs from the pager adapter's pages.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same rule as in MyFrendsActivity: only an OK voice result with data is used, and it is
        // sent to the fragment of the tab currently shown.
        if (requestCode == SpeakActivity.REQUEST_SPEACH && resultCode == RESULT_OK && data != null) {
            String key = data.getStringExtra("RESULT_SPEACH");
            LogUtil.e("语音搜索返回===>" + key);

            MyZoneBaseFragment thisFragment = (MyZoneBaseFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
            thisFragment.search(key);
        }
    }

    /**
     * One listener serves all four buttons and picks the action by view id.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llBack:
                    finish();
                    break;
                case R.id.ivSearchByWords://文本搜索

                    // Unlike the text watcher, the button searches with any key, empty or not.
                    String key = etSearchMain.getText().toString().trim();
                    MyZoneBaseFragment thisFragment = (MyZoneBaseFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
                    LogUtil.e("我的空间搜索==>key=" + key);
                    thisFragment.search(key);
                    break;
                case R.id.ivSearchByVoice://语音搜索
                    Intent toSpeak = new Intent(MyZoneActivity.this, SpeakActivity.class);
                    startActivityForResult(toSpeak, SpeakActivity.REQUEST_SPEACH);
                    break;
                case R.id.tvStartSelect:
                    MyZoneBaseFragment thisFragmen = (MyZoneBaseFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
                    // Toggles the current tab's selection mode, then reads the state back so the
                    // label matches what the adapter now reports.
                    thisFragmen.getAdapter().changeState();
                    if (thisFragmen.getAdapter().getChangeState()) {
                        tvStartSelect.setText("取消");
                    } else {
                        tvStartSelect.setText("选择");
                    }
                    break;
            }
        }
    };

}
