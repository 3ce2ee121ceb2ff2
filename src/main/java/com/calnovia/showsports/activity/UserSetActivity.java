/*
 * Shows the user settings screen, with its layout, title views and click handlers all bound by
 * xUtils annotations. Back closes the screen, and the configuration row opens SetHeZiActivity.
 * Logout signs the user out through AuthroizeToolV2, finishes the activities tracked by
 * MyActivityManager, records a "logout" analytics event and opens LoginActivity.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.base.MyActivityManager;
import com.calnovia.showsports.utils.UmengEvents;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_userset)
public class UserSetActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.ivTitleRight)
    private TextView ivTitleRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers; initView must run after this because
        // the fields stay null until injection.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("设置");
        // This screen has no right-hand title action, so that view is removed from the layout.
        ivTitleRight.setVisibility(View.GONE);
    }

    @Event(R.id.vBack)
    private void back(View view) {
        finish();
    }

    @Event(R.id.vClickRight)
    private void more(View view) {

    }

    @Event(R.id.rlConfigHezi)
    private void toConfigHezi(View view) {
        Intent intent = new Intent(this, SetHeZiActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tvLogout)
    private void toLogOut(View view) {
        AuthroizeToolV2.getInstance().logOut();
        // startActivity below still runs even if this activity is among those finished, because
        // finishing does not stop the current method.
        MyActivityManager.getInstance().finishAll();
        Intent intent = new Intent(this, LoginActivity.class);
        UmengEvents.onEvent(this, "logout");
        startActivity(intent);
    }
}
