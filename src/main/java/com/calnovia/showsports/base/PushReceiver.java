package com.calnovia.showsports.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.activity.MainActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.xiaomi.push.PushClient;

/**
 * Receives the push service's messages (only it holds MIPUSH_RECEIVE): a friend's new live, announced with the
 * push's text on the open home screen. With no home screen open nothing more is done.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZhiboMovie movie = ZhiboMovie.getFromPushObj(JsonTools.getJSONObject(intent.getStringExtra(PushClient.EXTRA_CONTENT)));
        movie.setBraod_content(intent.getStringExtra(PushClient.EXTRA_DESCRIPTION));
        MainActivity home = (MainActivity) MyActivityManager.getInstance().getActivity(MainActivity.class.getName());
        if (home != null) {
            home.addNewMovie(movie);
        }
    }
}
