package com.calnovia.showsports.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of tabs added in order with addTab. Each tab's fragment is made once by its
 * FragmentCreator and the same one is returned after that; the titles feed a TabLayout.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface FragmentCreator {
        Fragment createFragment();
    }

    private final List<FragmentCreator> mCreators = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public TabFragmentPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void addTab(FragmentCreator creator, String title) {
        mCreators.add(creator);
        mFragments.add(null);
        mTitles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = mCreators.get(position).createFragment();
            mFragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mCreators.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
