/*
 * Shows a friend's videos in three tabs that all use the CommMovieLuBoFragment class, each with a
 * different TYPE argument. The pager's selection listener keeps mThisPaperIndex in step with the
 * visible tab. Both the search button and a voice result pass their key to the fragment at that
 * index. getParam builds the request parameters for one video type, taking the friend's id from
 * the launching intent's "frendid" extra.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.TabFragmentPagerAdapter;
import com.calnovia.showsports.fragment.CommMovieLuBoFragment;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * Description 好友空间
 */
@ContentView(R.layout.activity_frend_zone)
public class FrendZoneActivity extends FragmentActivity {

    @ViewInject(R.id.etSearchMain)
    private EditText etSearchMain;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.mViewPager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;

    TabFragmentPagerAdapter mTabFragmentPagerAdapter;
    CommMovieLuBoFragment mFrendMovieLuBoFragment;
    CommMovieLuBoFragment mFrendMovieZhiBoFragment;
    CommMovieLuBoFragment mFrendMovieAllFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which uses the injected views.
        x.view().inject(this);
        initView();
    }

    /**
     * Requests page 1 with 50 items, scope "1" and the given videoType; a missing "frendid" extra
     * becomes the string "null" through the "" + concatenation.
     */
    public Map<String, String> getParam(int videoType) {
        Map<String, String> map = new HashMap<>();
        map.put("friendUserId", "" + getIntent().getStringExtra("frendid"));
        map.put("scope", "1");
        map.put("videoType", "" + videoType);
        map.put("pageIndex", "1");
        map.put("pageNumber", "50");
        return map;
    }

    /**
     * Starts at 0 to match the pager's first page, the all tab, before any selection event
     * arrives.
     */
    private int mThisPaperIndex = 0;

    private void initView() {
        tvTitle.setText("好友空间");
        // The adapter receives creators rather than fragments, each paired with its tab title.
        mTabFragmentPagerAdapter = new TabFragmentPagerAdapter(FrendZoneActivity.this);
        // Tab order is all (TYPE 2), 直播 (TYPE 0), 录播 (TYPE 1); mThisPaperIndex follows this order.
        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                // Each creator builds its fragment once and keeps it in a field, so later calls
                // return the same instance with its TYPE argument.
                if (mFrendMovieAllFragment == null) {
                    mFrendMovieAllFragment = new CommMovieLuBoFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("TYPE", 2);
                    mFrendMovieAllFragment.setArguments(mBundle);
                }
                return mFrendMovieAllFragment;
            }
        }, getString(R.string.my_zone_type_all));
        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if (mFrendMovieZhiBoFragment == null) {
                    mFrendMovieZhiBoFragment = new CommMovieLuBoFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("TYPE", 0);
                    mFrendMovieZhiBoFragment.setArguments(mBundle);
                }
                return mFrendMovieZhiBoFragment;
            }
        }, "直播");
        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if (mFrendMovieLuBoFragment == null) {
                    mFrendMovieLuBoFragment = new CommMovieLuBoFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("TYPE", 1);
                    mFrendMovieLuBoFragment.setArguments(mBundle);
                }
                return mFrendMovieLuBoFragment;
            }
        }, "录播");
        mViewPager.setAdapter(mTabFragmentPagerAdapter);
        // With three pages, a limit of 2 keeps every tab's fragment alive while another tab is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected position is tracked; the scroll callbacks are not needed.
                mThisPaperIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linking the tabs is posted to the view's message queue, so it runs after initView
        // returns and the pager already has its adapter.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    @Event(R.id.llBack)
    private void back(View v) {
        finish();
    }


    @Event(R.id.ivSpeak)
    private void toSpeeak(View v) {
        Intent toSpeak = new Intent(FrendZoneActivity.this, SpeakActivity.class);
        startActivityForResult(toSpeak, SpeakActivity.REQUEST_SPEACH);
    }

    @Event(R.id.ivSearchMain)
    private void search(View v) {
        String key = etSearchMain.getText().toString().trim();
        // The cast holds because all three tab creators return a CommMovieLuBoFragment; the
        // trimmed key is passed on even when it is empty.
        CommMovieLuBoFragment thisFragment = (CommMovieLuBoFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
        thisFragment.search(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SpeakActivity.REQUEST_SPEACH && resultCode == RESULT_OK && data != null) { //语音搜索返回
            // The voice key is passed untrimmed and may be null if the extra is absent.
            String key = data.getStringExtra("RESULT_SPEACH");
            LogUtil.e("语音搜索返回===>" + key);
            CommMovieLuBoFragment thisFragment = (CommMovieLuBoFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
            thisFragment.search(key);
        }
    }
}
