/*
 * Shows a grid of recorded videos fetched from the server and lets the host filter the grid or
 * jump back to its top. onCreateView reads the video type from the arguments, then sets up the
 * loading view and the grid. onResume loads the list only while the adapter is empty, so returning
 * to the fragment keeps items that are already loaded. During a request the loading view replaces
 * the grid and the scroll-to-top button, and both response paths restore them.
 */
package com.calnovia.showsports.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.FrendZoneActivity;
import com.calnovia.showsports.adapter.LuBoMovieGridAdapter;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.HLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 朋友圈-全部录播
 */
public class CommMovieLuBoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

	private View mContentView;
	View inLoadingView;//加载
	private GridView mMyGridView;
	private LuBoMovieGridAdapter mLuBoMovieGridAdapter;
	int videoType = 0;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtil.e("CommMovieLuBoFragment的onCreateView");
		mContentView = inflater.inflate(R.layout.fragment_frend_movie, null);
		// The fragment must be created with an arguments bundle, and TYPE is sent as videoType on
		// every request.
		videoType = getArguments().getInt("TYPE");
		initLoadingView();
		initGridView();
		mContentView.findViewById(R.id.tvMyMovieToFirst).setOnClickListener(btnsOnClickListener);
		return mContentView;
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("CommMovieLuBoFragment的onResume");
		// An empty adapter triggers a fetch, including after a failed request or a non-200 reply,
		// so each resume retries until something loads.
		if (mLuBoMovieGridAdapter.getCount() <= 0) {
			getLuBoList();
		}
	}
	private void initGridView() {
		// The grid is twice the w443dp dimension wide, truncated to whole pixels; for example,
		// 443.5 px gives 887.
		int gridwidth = (int) (getResources().getDimension(R.dimen.w443dp) * 2);
		mMyGridView = (GridView) mContentView.findViewById(R.id.mMyGridView);
		mMyGridView.getLayoutParams().width = gridwidth;
		mLuBoMovieGridAdapter = new LuBoMovieGridAdapter(getActivity());
		mMyGridView.setAdapter(mLuBoMovieGridAdapter);
	}
	private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvMyMovieToFirst:
				// Position 0 means the first row is already in view, so only a toast is shown
				// instead of scrolling.
				int position = mMyGridView.getFirstVisiblePosition();
				if (position == 0) {
					Utils.showToast(getActivity(), "已到顶部!");
				}else {
					mMyGridView.smoothScrollToPosition(0);
				}
				break;
			
			}
		}
	};
	
	/**
	 * Filtering is left entirely to the adapter.
	 */
	public void search(String key){
		mLuBoMovieGridAdapter.search(key);
	}

	@Override
	public void onRefresh() {
		
	}
	/**
	 * Always requests page 1 with at most 50 items, scope "2" and an empty friendUserId (in a
	 * friend's zone, scope "1" with that friend's id), filtered by this fragment's videoType.
	 */
	public void getLuBoList() {
		Map<String, String> map = new HashMap<>();
		map.put("friendUserId", "");
		map.put("scope", "2");
		map.put("videoType", "" + videoType);
		map.put("pageIndex", "1");
		map.put("pageNumber", "50");
		// Inside a friend's zone the defaults above are discarded, and the activity's parameter
		// map is sent as it is.
		if (getActivity() instanceof FrendZoneActivity) map = ((FrendZoneActivity) getActivity()).getParam(videoType);
		showLoadingView();
		AuthroizeToolV2.getInstance().sendByGet("http://dev.sportsapp.example:8010/ss/mobileLive/getVideos", map, new BaseCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				hideLoadingView();
				LogUtil.e("朋友圈录播getLuBoList==>" + result);
				JSONObject jobj = JsonTools.getJSONObject(result);
				String status = JsonTools.getString(jobj, "server_status");
				// The status is compared as the string "200"; any other value shows the
				// server_error text as a toast and leaves the grid unchanged.
				if ("200".equals(status)) {
					// Replaces the adapter's whole list with the videos parsed from data.videos.
					ArrayList<LuboMovie> luboMovies = LuboMovie.fomatFromJson(JsonTools.getJSONArray(JsonTools.getJSONObject(jobj, "data"), "videos"), false);
					mLuBoMovieGridAdapter.setLuboMovieList(luboMovies);					
				}else {
					String server_error = JsonTools.getString(jobj, "server_error");
					Utils.showToast(getActivity(), server_error);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed request only restores the grid; no message is shown.
				super.onError(ex, isOnCallback);
				hideLoadingView();
			}
		});
	}
	public void initLoadingView(){
		// The view is looked up once; later calls reuse the cached view and only reset its
		// progress bar.
		if(inLoadingView == null)
			inLoadingView = mContentView.findViewById(R.id.inLoadingView);
		ProgressBar pb = (ProgressBar)inLoadingView.findViewById(R.id.progressBar);
		HLoadingDialog.initProgressBar(pb);
	}
	public void showLoadingView(){
		inLoadingView.setVisibility(View.VISIBLE);
		mContentView.findViewById(R.id.mMyGridView).setVisibility(View.GONE);
		mContentView.findViewById(R.id.tvMyMovieToFirst).setVisibility(View.GONE);
	}
	public void hideLoadingView(){
		// The grid and the button come back before the loading view is hidden, and the null check
		// covers a call made before initLoadingView.
		mContentView.findViewById(R.id.mMyGridView).setVisibility(View.VISIBLE);
		mContentView.findViewById(R.id.tvMyMovieToFirst).setVisibility(View.VISIBLE);
		if(inLoadingView != null)
			try{
				inLoadingView.setVisibility(View.GONE);
			}catch ( Exception e){}
	}
}
