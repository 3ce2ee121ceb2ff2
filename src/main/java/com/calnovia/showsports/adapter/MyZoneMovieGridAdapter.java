/*
 * Shows recorded videos in a grid with a keyword filter and a selection mode. setLuboMovieList
 * makes the shown list and the full list the same object. search then rebuilds only the shown list
 * from the full one, and getSelectLuboMovieList reads the selection flags from the full list.
 * getView builds each cell. A click toggles the item's selected flag in select mode, or otherwise
 * opens PlayerLuboMyActivity through toLookLuBo. Call setThisMovieType before any click so the
 * TYPE extra carries the intended value.
 */
package com.calnovia.showsports.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.PlayerLuboMyActivity;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.zhibo.LetvParamsUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class MyZoneMovieGridAdapter extends BaseAdapter{
	
	
	private Activity mContext;
	/**
	 * The list getCount and getView read, so this is what the grid shows; search replaces it with
	 * a filtered copy.
	 */
	private ArrayList<LuboMovie> mLuboMovieList;
	/**
	 * The unfiltered source. search always filters from this, so each search starts over from
	 * every item rather than narrowing the previous result.
	 */
	private ArrayList<LuboMovie> mAllLuboMovieList;
	
	//记录当前视频类型
	private int mThisMovieType = -100;
	//是否处于选择状态
	private boolean isSelectState = false;
	public MyZoneMovieGridAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
		this.mLuboMovieList = new ArrayList<LuboMovie>();
		mAllLuboMovieList = new ArrayList<LuboMovie>();
	}
	
	/**
	 * 改变当前状态
	 */
	public void changeState() {
		// Redrawing is needed so every cell shows or hides its checkbox for the new mode.
		isSelectState = !isSelectState;
		notifyDataSetChanged();
	}
	
	public void setThisMovieType(int movieType) {
		this.mThisMovieType = movieType;
	}
	public void changeState(boolean isSelectState) {
		this.isSelectState = isSelectState;
		notifyDataSetChanged();
	}
	public boolean getChangeState() {
		return isSelectState;
	}
	/**
	 * 获取选中的所有录播列表
	 */
	public ArrayList<LuboMovie> getSelectLuboMovieList() {
		// Reads the full list, not the filtered one, so items hidden by the current search still
		// count. Example: 5 items, a search showing 2, and 3 selected in total gives 3.
		ArrayList<LuboMovie> selectedMovies = new ArrayList<LuboMovie>();
		for (LuboMovie movie : mAllLuboMovieList) {
			if (movie.isSelected()) {
				selectedMovies.add(movie);
			}
		}
		
		return selectedMovies;
	}
	/**
	 * 设置录播列表
	 * @param luboMovieList
	 */
	public void setLuboMovieList(ArrayList<LuboMovie> luboMovieList) {
		// Both fields now hold the same object, so an empty search restores it and selection flags
		// are shared. A null list gives a count of 0, and search returns early.
		mLuboMovieList = luboMovieList;
		mAllLuboMovieList = luboMovieList;
		notifyDataSetChanged();
	}
	
	/**
	 * 搜索录播视频
	 * @param searchKeyString
	 */
	public void search(String searchKeyString) {
		// With no data, search returns without a toast or a redraw.
		if (mAllLuboMovieList == null || mAllLuboMovieList.size() < 1) {
			return;
		}
		
		ArrayList<LuboMovie> movielist = new ArrayList<LuboMovie>();
		
		// A null or empty key restores the full list.
		if (TextUtils.isEmpty(searchKeyString)) {
			mLuboMovieList = mAllLuboMovieList;
			if (mAllLuboMovieList.size() < 1) {
				Utils.showToast(mContext, "未找到相关视频！");
			}
		}else{
			
			// Matches with String.contains, so it is case-sensitive: key "ball" matches "Football"
			// but not "BALL". The filepath is checked only when the video name is null.
			for (LuboMovie movie : mAllLuboMovieList) {
				if(movie.getVideoName() != null) {
					if (movie.getVideoName().contains(searchKeyString)) {
						movielist.add(movie);
					}
				} else {
					if (movie.getFilepath().contains(searchKeyString)) {
						movielist.add(movie);
					}
				}
			}
			
			// The full list is left untouched; only the shown list changes.
			mLuboMovieList = movielist;
			if (movielist.size() < 1) {
				Utils.showToast(mContext, "未找到相关视频！");
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mLuboMovieList == null ? 0 : mLuboMovieList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh cell is inflated on every call and convertView is not used, so the listeners and
		// image target below belong to this cell alone.
		View itemView = mContext.getLayoutInflater().inflate(R.layout.fragment_myzone_movie_grid_iteml, null);
		final View tvMyMovieBg = itemView.findViewById(R.id.tvMyMovieBg);
		TextView tvMyMovieName = (TextView) itemView.findViewById(R.id.tvMyMovieName);
		TextView tvMyMovieTime = (TextView) itemView.findViewById(R.id.tvMyMovieTime);
		final CheckBox tvMyMovieChooseState = (CheckBox) itemView.findViewById(R.id.tvMyMovieChooseState);
		// In select mode the click flips the item's flag and updates the checkbox directly, with
		// no full redraw; outside it the click opens the player.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果处于选择状态
				if (isSelectState) {
					LogUtil.e("当前选中状态==>"+ mLuboMovieList.get(position).isSelected());

					mLuboMovieList.get(position).setSelected(!mLuboMovieList.get(position).isSelected());
					tvMyMovieChooseState.setChecked(mLuboMovieList.get(position).isSelected());
				}else{
					toLookLuBo(mLuboMovieList.get(position));
				}
			}
		});
		
		// The checkbox is shown only in select mode, and its checked state comes from the item's
		// flag.
		if (isSelectState) {
			tvMyMovieChooseState.setVisibility(View.VISIBLE);
			tvMyMovieChooseState.setChecked(mLuboMovieList.get(position).isSelected());
		}else{
			tvMyMovieChooseState.setVisibility(View.GONE);
		}
		// Does the same toggle as a cell click, so tapping the checkbox itself also changes the
		// flag.
		tvMyMovieChooseState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.e("当前选中状态==>"+ mLuboMovieList.get(position).isSelected());
				mLuboMovieList.get(position).setSelected(!mLuboMovieList.get(position).isSelected());
				tvMyMovieChooseState.setChecked(mLuboMovieList.get(position).isSelected());
			}
		});
			
		// Local items show the local name, last time and picture path; others show the video name,
		// total time string and picture URL.
		if (mLuboMovieList.get(position).isLocalMovie()) {
			tvMyMovieName.setText(mLuboMovieList.get(position).getLocalName());
			tvMyMovieTime.setText(mLuboMovieList.get(position).getLasttime());
			LogUtil.e("本地图片===>"+mLuboMovieList.get(position).getPicpath());
			// The bitmap is set as the background of tvMyMovieBg once it is ready, not as an image
			// source.
			Glide.with(mContext)
					.load(mLuboMovieList.get(position).getPicpath())
					.asBitmap()
					.placeholder(R.mipmap.ic_log)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
							tvMyMovieBg.setBackground(new BitmapDrawable(resource));
						}
					});
						
		}else{
			LogUtil.e("网络图片===>"+mLuboMovieList.get(position).getVideoPicURL());
			tvMyMovieName.setText(mLuboMovieList.get(position).getVideoName());
			tvMyMovieTime.setText(mLuboMovieList.get(position).getVideoTotalTimeStr());
			Glide.with(mContext)
					.load(mLuboMovieList.get(position).getPicUrl())
					.asBitmap()
					.placeholder(R.mipmap.ic_log)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
							tvMyMovieBg.setBackground(new BitmapDrawable(resource));
						}
					});
		}
		return itemView;
	}

	/**
	 * 进入录播列表
	 * @param luboMovie
	 */
	private void toLookLuBo(LuboMovie luboMovie) {
		// Local playback passes only the file path and TYPE inside the "data" bundle.
		if (luboMovie.isLocalMovie()) {//是否是本地录播
			Intent toLuBo = new Intent(mContext,PlayerLuboMyActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("path", luboMovie.getFilepath());
			mBundle.putInt("TYPE", mThisMovieType);
			LogUtil.e("当前视频参数path==>"+luboMovie.getFilepath());
			toLuBo.putExtra("data", mBundle);
			mContext.startActivity(toLuBo);
		} else {
			String videoId3rd = luboMovie.getVideoId3rd();
			String videoUnique3rd = luboMovie.getVideoUnique3rd();
			// Remote playback needs videoUnique3rd. Without it a toast is shown and nothing is
			// launched; videoId3rd is only logged.
			if (TextUtils.isEmpty(videoUnique3rd)) {
				Utils.showToast(mContext, "录播视频参数错误，无法播放!");
			} else {
				LogUtil.e("当前视频参数==>"+"videoId3rd="+videoId3rd+"|videoUnique3rd="+videoUnique3rd);
				String uuid = "YOUR_LETV_UUID";
				String vuid = videoUnique3rd;
				String userid = "YOUR_LETV_USER_ID";
				Intent toLuBo = new Intent(mContext,PlayerLuboMyActivity.class);					
				// LetvParamsUtils.setVodParams builds the bundle from uuid, vuid and userid, with
				// empty strings in the other two slots; VIDEO_ID and TYPE are added to it.
				Bundle mBundle = LetvParamsUtils.setVodParams(uuid,vuid,"",userid,"");
				mBundle.putString("VIDEO_ID",luboMovie.getVideoId());
				mBundle.putInt("TYPE", mThisMovieType);
				toLuBo.putExtra("data", mBundle);
				// The analytics event is recorded only when a launch actually happens.
				UmengEvents.onEvent(mContext, "playRecordingVideo");
				mContext.startActivity(toLuBo);
			}
		}
	}
}
