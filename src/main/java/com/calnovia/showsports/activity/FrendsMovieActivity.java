/*
 * Shows a titled screen with two swipeable tabs and sends each search to whichever tab is
 * selected. Each tab holds a CommMovieLuBoFragment, built lazily with a TYPE argument of 0 or 1.
 * onCreate injects the annotated views before initView uses them, and a page-change listener
 * records the selected index. Both the search button and a voice result from SpeakActivity look up
 * the fragment at that index through the adapter and call its search method. Each creator caches
 * its fragment in a field, so repeated requests return the same instance.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.TabFragmentPagerAdapter;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.fragment.CommMovieLuBoFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_frends_movie)
public class FrendsMovieActivity extends BaseActivity {

    @ViewInject(R.id.tabs)
    TabLayout mTabLayout;

    @ViewInject(R.id.mViewPager)
    private ViewPager mViewPager;

    @ViewInject(R.id.etSearchMain)
    private EditText etSearchMain;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    TabFragmentPagerAdapter mTabFragmentPagerAdapter;
    /**
     * Filled on first request by the first tab's creator. TYPE 0 in its arguments sets it apart
     * from the second tab, which gets TYPE 1.
     */
    private CommMovieLuBoFragment mFrendMovieZhiBoFragment;
    private CommMovieLuBoFragment mFrendMovieLuBoFragment;
    /**
     * Index of the selected page. It starts at 0, the pager's first page, and only onPageSelected
     * changes it.
     */
    private int mThisPaperIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which reads tvTitle, mViewPager and mTabLayout;
        // until then those fields are null.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.frendsmovie_title);
        mTabFragmentPagerAdapter = new TabFragmentPagerAdapter(this);
        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                // The null check keeps one fragment per tab, so setArguments runs once, on a
                // fragment that is not yet attached.
                if(mFrendMovieZhiBoFragment == null){
                    mFrendMovieZhiBoFragment = new CommMovieLuBoFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE",0);
                    mFrendMovieZhiBoFragment.setArguments(args);
                }
                return mFrendMovieZhiBoFragment;
            }
        }, getString(R.string.frendsmovie_zhibo));

        mTabFragmentPagerAdapter.addTab(new TabFragmentPagerAdapter.FragmentCreator() {
            @Override
            public Fragment createFragment() {
                if(mFrendMovieLuBoFragment == null){
                    mFrendMovieLuBoFragment = new CommMovieLuBoFragment();
                    Bundle args = new Bundle();
                    args.putInt("TYPE",1);
                    mFrendMovieLuBoFragment.setArguments(args);
                }
                return mFrendMovieLuBoFragment;
            }
        }, getString(R.string.frendsmovie_lubo));


        mViewPager.setAdapter(mTabFragmentPagerAdapter);
        // With two tabs, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy the one that is about to be searched.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                mThisPaperIndex =  position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Linking the tab strip is posted to the view's queue, so it runs after onCreate returns,
        // when the pager already has its adapter.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    @Event(R.id.llBack)
    private void back(View v){
        finish();
    }

    @Event(R.id.ivSpeeckSearch)
    private void toSpeeak(View v){
        Intent toSpeak = new Intent(this,SpeakActivity.class);
        startActivityForResult(toSpeak, SpeakActivity.REQUEST_SPEACH);
    }
    @Event(R.id.ivDoSearch)
    private void search(View v){
        String key = etSearchMain.getText().toString().trim();
        // Relies on the adapter returning the fragment for the given position; the cast holds
        // because both creators build CommMovieLuBoFragment. An empty box sends an empty string,
        // since trim on the editor text never yields null.
        CommMovieLuBoFragment thisFragment = (CommMovieLuBoFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
        thisFragment.search(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful SpeakActivity result that carries data is handled; a cancelled
        // recognition leaves the current results untouched.
        if (requestCode == SpeakActivity.REQUEST_SPEACH && resultCode == RESULT_OK
                && data != null) {
            // If the extra is absent, null is passed on to the fragment's search.
            String key = data.getStringExtra("RESULT_SPEACH");
            LogUtil.e("语音搜索返回===>"+key);
            CommMovieLuBoFragment thisFragment = (CommMovieLuBoFragment) mTabFragmentPagerAdapter.getItem(mThisPaperIndex);
            thisFragment.search(key);
        }
    }
}
