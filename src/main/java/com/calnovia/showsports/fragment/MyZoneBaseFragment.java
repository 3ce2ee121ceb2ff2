/*
 * Shows the user's videos in a grid, in a mode read from the TYPE argument: server lists fetched
 * per video type, a combined list that appends local database videos to the server ones, or a
 * local-only list. onResume fills the grid when it is empty. A FlashMyMovieEvent posted on
 * EventBus makes every registered instance reload after deletions. Deleting splits the selection
 * into local videos, removed from the database at once, and server videos, removed with one
 * request each. A summary and a refresh event follow once all of those requests have answered.
 */
package com.calnovia.showsports.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.SetLuboMovieYinsiActivity;
import com.calnovia.showsports.adapter.MyZoneMovieGridAdapter;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.event.FlashMyMovieEvent;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;
import com.calnovia.showsports.view.ShowOnBottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Implements OnRefreshListener, but onRefresh only logs, so a pull gesture loads nothing.
 */
public class MyZoneBaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Key of the int argument that sets the mode; onCreateView reads it, so an arguments bundle
     * must be supplied.
     */
    public static final String TYPE = "TYPE";

    public static final int TYPE_MY_ZHIBO = 0;
    public static final int TYPE_MY_LUBO = 1;
    public static final int TYPE_MY_ALL = 2;
    /**
     * Local-only mode: loading and search go to the local database, and the upload button is shown
     * only here.
     */
    public static final int TYPE_MY_NOTUP = -100;
    private MyZoneMovieGridAdapter mMyZoneMovieGridAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Overwrites any value given earlier through setParam; a bundle without the key yields 0,
        // which is TYPE_MY_ZHIBO.
        videoType = getArguments().getInt(TYPE);
        LogUtil.e("MyZoneBaseFragment类型是===>"+videoType);
        mContentView = inflater.inflate(R.layout.fragment_myzone_all, null);

        // Must come after inflation, because the loading view is looked up inside mContentView.
        initLoadingView() ;
        initGridView();

        mContentView.findViewById(R.id.tvMyMovieUp).setOnClickListener(btnsOnClickListener);
        mContentView.findViewById(R.id.tvMyMovieDel).setOnClickListener(btnsOnClickListener);
        mContentView.findViewById(R.id.tvMyMovieToFirst).setOnClickListener(btnsOnClickListener);
        // Paired with the unregister call in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    private void initGridView() {
        // The grid is two of the w443dp dimension wide; if that resolves to 443 px, the grid is
        // set to 886 px.
        int gridwidth = (int) (2 * getResources().getDimension(R.dimen.w443dp));
        mMyGridView = (GridView) mContentView.findViewById(R.id.mMyGridView);
        mMyGridView.getLayoutParams().width = gridwidth;
        mMyZoneMovieGridAdapter = new MyZoneMovieGridAdapter(getActivity());
        mMyZoneMovieGridAdapter.setThisMovieType(videoType);
        mMyGridView.setAdapter(mMyZoneMovieGridAdapter);
    }

    public MyZoneMovieGridAdapter getAdapter() {
        return mMyZoneMovieGridAdapter;
    }

    /**
     * Reload handler for the events posted after deletions, by this fragment or by sibling
     * fragments in other modes.
     */
    @Subscribe
    public void onEventMainThread(FlashMyMovieEvent event) {
        LogUtil.e("onEventMainThread接受到了消息==>" + event.getVideoType());
        // The combined mode reloads from the server on every event. For an event type other than
        // TYPE_MY_NOTUP it also reaches flashData(true) below, which sends the request a second
        // time.
        if (videoType==TYPE_MY_ALL){
            getLuBoList();
        }

        // A local-list event refreshes only the local mode, from the database, and the recorded
        // mode, from the server; other modes do nothing in this branch.
        if (event.getVideoType()==TYPE_MY_NOTUP ){
            if (videoType==TYPE_MY_NOTUP){
                mMyZoneMovieGridAdapter.setLuboMovieList(LuboMovie.fomatFromDB());
            } else if (videoType==TYPE_MY_LUBO){
                getLuBoList();
            }
        }else{
            // Any other event type forces a reload in every mode, from the database in local mode
            // and from the server otherwise.
            flashData(true);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    private GridView mMyGridView;
    private View mContentView;
    /**
     * Created on first use in showDelConfromDialog and reused afterwards.
     */
    ShowOnBottomDialog mConfromDelDialog;

    /**
     * The dialog's confirm and cancel buttons share btnsOnClickListener, so they are handled in
     * the same switch as the toolbar buttons.
     */
    private void showDelConfromDialog() {
        if (mConfromDelDialog == null) {
            mConfromDelDialog = new ShowOnBottomDialog(getActivity());
            mConfromDelDialog.setShowView(R.layout.view_confrm_delete_movie);
            View view = mConfromDelDialog.getShowView();
            view.findViewById(R.id.tvDelMovieConform).setOnClickListener(btnsOnClickListener);
            view.findViewById(R.id.tvDelMovieCancel).setOnClickListener(btnsOnClickListener);
        }
        mConfromDelDialog.show();
    }


    /**
     * One listener for the toolbar buttons and the delete dialog buttons, dispatched by view id.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMyMovieToFirst:
                    // The first visible position 0 means the top is already showing, so only a
                    // toast is given.
                    int position = mMyGridView.getFirstVisiblePosition();
                    if (position == 0) {
                        Utils.showToast(getActivity(), "已到顶部!");
                    } else {
                        mMyGridView.smoothScrollToPosition(0);
                    }
                    break;
                case R.id.tvMyMovieDel:
                    // Delete and upload both require the adapter's selection mode to be on before
                    // the selection is checked.
                    if (!mMyZoneMovieGridAdapter.getChangeState()) {
                        Utils.showToast(getActivity(), "请先点选择按钮去选择要操作的视频!");
                        return;
                    }
                    ArrayList<LuboMovie> mSelectLuboMovieList = mMyZoneMovieGridAdapter.getSelectLuboMovieList();
                    if (mSelectLuboMovieList.size() < 1) {
                        Utils.showToast(getActivity(), "请先选择要操作的视频!");
                        return;
                    }
                    showDelConfromDialog();
                    break;
                case R.id.tvMyMovieUp:
                    if (!mMyZoneMovieGridAdapter.getChangeState()) {
                        Utils.showToast(getActivity(), "请先点选择按钮去选择要操作的视频!");
                        return;
                    }

                    // Upload acts only in local mode. In the other modes onResume hides the
                    // button, and a click does nothing after the selection check.
                    if(videoType==TYPE_MY_NOTUP){
                        ArrayList<LuboMovie> luboMovieList = mMyZoneMovieGridAdapter.getSelectLuboMovieList();
                        if(luboMovieList.size() < 1){
                            Utils.showToast(getActivity(), "请先选择要操作的视频!");
                            return;
                        }
                        Intent toSetYinSi = new Intent(getActivity(), SetLuboMovieYinsiActivity.class);
                        Bundle b = new Bundle();
                        // The whole selected list travels as one serializable extra under
                        // LUBO_MOVIE_PATH.
                        b.putSerializable("LUBO_MOVIE_PATH",luboMovieList);
                        toSetYinSi.putExtras(b);
                        startActivity(toSetYinSi);
                    }
                    break;
                case R.id.tvDelMovieConform:
                    if (mConfromDelDialog != null) {
                        mConfromDelDialog.dismiss();


                        // Splits the selection by isLocalMovie: local videos are deleted from the
                        // database right here, server videos by network requests.
                        ArrayList<LuboMovie> selectedmovie = mMyZoneMovieGridAdapter.getSelectLuboMovieList();
                        ArrayList<LuboMovie> netselectedmovie = new ArrayList<LuboMovie>();
                        ArrayList<LuboMovie> localselectedmovie = new ArrayList<LuboMovie>();
                        for (LuboMovie movie : selectedmovie) {
                            if (movie.isLocalMovie()) {
                                localselectedmovie.add(movie);
                            } else {
                                netselectedmovie.add(movie);
                            }
                        }

                        if (localselectedmovie.size() > 0) {
                            for (LuboMovie movie : localselectedmovie) {
                                UmengEvents.onEvent(getActivity(), "delRecordingVideo");

                                LocalMovieDbUtils.getInstance().delMovie(movie);
                            }
                            // With no server videos selected, the refresh event is posted here.
                            // Otherwise checkFinish posts it after the requests finish, so a mixed
                            // selection produces a single event.
                            if (netselectedmovie.size() == 0) {
                                FlashMyMovieEvent mFlashMyMovieEvent = new FlashMyMovieEvent();
                                mFlashMyMovieEvent.setVideoType(videoType);
                                EventBus.getDefault().post(mFlashMyMovieEvent);
                            }
                        }

                        if (netselectedmovie.size() > 0) {
                            UmengEvents.onEvent(getActivity(), "mySpaceDel");
                            delLuloMovie(netselectedmovie);

                        }


                    }
                    break;
                case R.id.tvDelMovieCancel:
                    if (mConfromDelDialog != null) {
                        mConfromDelDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tally for one batch of server deletions, shared with the request callbacks and reset at the
     * start of each batch.
     */
    private ArrayList<LuboMovie> mDeletedMovies = new ArrayList();
    private int mDeleteFailCount = 0;

    /**
     * Sends one request per video with its videoId. Each callback adds either to mDeletedMovies or
     * to mDeleteFailCount, then calls checkFinish with the batch size. Example: three videos, two
     * answered with 200 and one with another status, give 2 + 1 == 3 on the last callback, so the
     * summary toast and the event follow.
     */
    private void delLuloMovie(ArrayList<LuboMovie> selectedmovie) {
        mDeletedMovies.clear();
        mDeleteFailCount = 0;
        final int total = selectedmovie.size();
        for (final LuboMovie movie : selectedmovie) {
            Map<String, String> map = new HashMap<>();
            map.put("videoId", movie.getVideoId());
            AuthroizeToolV2.getInstance().sendByGetBj("http://dev.sportsapp.example:8010/ss/mobileLive/disableVideo", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("delLuloMovie==>", "" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);

                    String status = JsonTools.getString(jobj, "server_status");
                    // The status is compared as the string "200"; any other value, a missing one
                    // included, counts as a failure and shows server_error.
                    if ("200".equals(status)) {
                        mDeletedMovies.add(movie);
                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        Utils.showToast(getActivity(), server_error);
                        mDeleteFailCount += 1;
                    }
                    checkFinish(total);
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // Network errors count as failures without a toast, so the batch can still
                    // reach its total.
                    mDeleteFailCount += 1;
                    checkFinish(total);
                }

            });
        }
    }

    private void checkFinish(int total) {
        // Fires when successes plus failures reach the batch size, that is, once the last
        // outstanding callback has reported.
        if (mDeletedMovies.size() + mDeleteFailCount == total) {
            Utils.showToast(getActivity(), "刪除视频成功" + mDeletedMovies.size() + "个，失败" + mDeleteFailCount + "个");
            FlashMyMovieEvent mFlashMyMovieEvent = new FlashMyMovieEvent();
            mFlashMyMovieEvent.setVideoType(videoType);
            EventBus.getDefault().post(mFlashMyMovieEvent);
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.e("MyZoneBaseFragment的onRefresh事件");
    }

    /**
     * Local mode rebuilds the list from a database query; the other modes let the adapter filter
     * what it already holds.
     */
    public void search(String search_key) {
        if (videoType==TYPE_MY_NOTUP){
            mMyZoneMovieGridAdapter.setLuboMovieList(LuboMovie.searchFromDB(search_key));
        } else {
            mMyZoneMovieGridAdapter.search(search_key);
        }
    }
    /**
     * Starts in local mode. setParam can change it, but onCreateView replaces it with the argument
     * value.
     */
    int videoType = TYPE_MY_NOTUP ;
    public void setParam(int videoType) {
        this.videoType = videoType;
        LogUtil.e("MyZoneBaseFragment=>" + this + "的setParam==>" + videoType);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("MyZoneBaseFragment=>"+this+"的onResume==>" + videoType);
        // The upload button is visible only in local mode.
        if (videoType==TYPE_MY_NOTUP) {
            mContentView.findViewById(R.id.tvMyMovieUp).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.tvMyMovieUp).setVisibility(View.GONE);
        }
        // Passes false, so returning to the fragment reloads only if the adapter is empty.
        flashData(false);
    }

    private void flashData(boolean isFlash) {
        // isFlash forces a reload; without it, only an adapter count of 0 triggers one.
        if (isFlash||mMyZoneMovieGridAdapter.getCount()<=0) {

            if (videoType==TYPE_MY_NOTUP){
                mMyZoneMovieGridAdapter.setLuboMovieList(LuboMovie.fomatFromDB());
                // The database load is synchronous, so the loading view is hidden at once; the
                // server path hides it in its callbacks.
                hideLoadingView() ;
            } else {
                getLuBoList();
            }
        }
    }

    /**
     * Requests page 1 with up to 50 videos of the current mode, with an empty friendUserId and
     * scope 0. The mode is sent as decimal text, for example "2" for TYPE_MY_ALL.
     */
    public void getLuBoList() {

        showLoadingView() ;
        Map<String, String> map = new HashMap<>();
        map.put("friendUserId", "");
        map.put("scope", "0");
        map.put("videoType", "" + videoType);

        map.put("pageIndex", "1");
        map.put("pageNumber", "50");
        AuthroizeToolV2.getInstance().sendByGet("http://dev.sportsapp.example:8010/ss/mobileLive/getVideos", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Hidden before the status check, so the grid becomes visible again on a server
                // error as well.
                hideLoadingView() ;
                LogUtil.e("getLuBoList==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONObject mDataJson = JsonTools.getJSONObject(jobj, "data");
                    JSONArray videos = JsonTools.getJSONArray(mDataJson, "videos");
                    ArrayList<LuboMovie> luboMovies = LuboMovie.fomatFromJson(videos, true);
                    if(videoType==TYPE_MY_ALL){
                        //如果是我的全部 ，添加上本地的录播视频
                        ArrayList<LuboMovie> localLuboMovies = LuboMovie.fomatFromDB();
                        // Local database videos are appended after the server videos in the
                        // combined list.
                        luboMovies.addAll(localLuboMovies);
                    }
                    mMyZoneMovieGridAdapter.setLuboMovieList(luboMovies);
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    // On a non-200 status the adapter keeps its previous list and only
                    // server_error is shown.
                    Utils.showToast(getActivity(), server_error);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network failure the loading view is hidden, the previous list stays and no
                // message appears.
                hideLoadingView();
            }

        });

    }


    View inLoadingView ;

    /**
     * Looks the view up once and caches it; the progress bar inside is styled through
     * HLoadingDialog.
     */
    public void initLoadingView() {
        if (inLoadingView==null){
            inLoadingView = mContentView.findViewById(R.id.inLoadingView) ;
        }
        ProgressBar pb = (ProgressBar) inLoadingView.findViewById(R.id.progressBar) ;
        HLoadingDialog.initProgressBar(pb);
    }

    public void showLoadingView() {
        // Acts only when the loading view is not yet visible, so repeated calls while loading
        // change nothing.
        if (inLoadingView.getVisibility()!=View.VISIBLE){
            inLoadingView.setVisibility(View.VISIBLE) ;
            mContentView.findViewById(R.id.mMyGridView).setVisibility(View.GONE);
            mContentView.findViewById(R.id.tvMyMovieToFirst).setVisibility(View.GONE);
        }
    }

    public void hideLoadingView() {
        // Restores the grid and the to-top button on every call, even if the loading view was
        // never shown; any exception from hiding the loading view is ignored.
        mContentView.findViewById(R.id.mMyGridView).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.tvMyMovieToFirst).setVisibility(View.VISIBLE);
        if (inLoadingView!=null){
            try {
                inLoadingView.setVisibility(View.GONE) ;
            }catch (Exception ignored){}
        }
    }
}
