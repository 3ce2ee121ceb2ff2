package com.calnovia.showsports.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: a support FragmentActivity (the tab pagers need its FragmentManager)
 * that is tracked by MyActivityManager from onCreate to onDestroy.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
