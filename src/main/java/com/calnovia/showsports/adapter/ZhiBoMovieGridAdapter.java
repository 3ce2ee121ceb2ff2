/*
 * Shows live streams in a grid, with each cell showing a background image and the user alias.
 * setZhiboMovieList stores the list that getCount and getView read. A click passes that position's
 * ZhiboMovie to toLookZhiBo, which opens PlayerZhiBoActivity only when the stream has a play URL.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.PlayerZhiBoActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;

import java.util.ArrayList;

public class ZhiBoMovieGridAdapter extends BaseAdapter{
	
	private Activity mContext;
	private ArrayList<ZhiboMovie> mZhiboMovieList;
	
	public ZhiBoMovieGridAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
		this.mZhiboMovieList = new ArrayList<ZhiboMovie>();
	}
	
	/**
	 * 设置直播列表
	 * @param zhiboMovieList
	 */
	public void setZhiboMovieList(ArrayList<ZhiboMovie> zhiboMovieList) {
		// Stores the given list as it is, without copying; null gives a count of 0.
		mZhiboMovieList = zhiboMovieList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mZhiboMovieList == null ? 0 : mZhiboMovieList.size();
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
		
		// A new cell is inflated on every call and convertView is not used.
		View itemView = mContext.getLayoutInflater().inflate(R.layout.fragment_frend_zhibo_grid_iteml, null);
		final RelativeLayout tvMyMovieBg = (RelativeLayout)itemView.findViewById(R.id.tvMyMovieBg);


		String imageurl = mZhiboMovieList.get(position).getActivityPicUrlFormat();
		// The image comes from getActivityPicUrlFormat and is set as the background of tvMyMovieBg
		// once loaded.
		Glide.with(mContext)
				.load(imageurl)
				.asBitmap()
				.placeholder(R.mipmap.ic_log)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
						tvMyMovieBg.setBackground(new BitmapDrawable(resource));
					}
				});
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLookZhiBo(mZhiboMovieList.get(position));
			}
		});
		
		TextView tvMyMovieName = (TextView)itemView.findViewById(R.id.tvMyMovieName);
		// The cell's label shows the user alias, not a title.
		tvMyMovieName.setText(mZhiboMovieList.get(position).getUserAlias());
		return itemView;
	}
	/**
	 * 进入直播列表
	 * @param zhiboMovie
	 */
	private void toLookZhiBo(ZhiboMovie zhiboMovie) {
		//直播时，判断播放路径是否有效，防止出错
		if(TextUtils.isEmpty(zhiboMovie.getPlayURL())){
			// An empty or null play URL shows a toast and opens nothing.
			Utils.showToast(mContext, "直播路径不能为空!");
		} else {
			// The "data" bundle carries playMode 4101 and the play path, and the whole ZhiboMovie
			// is passed separately under "movie".
			Intent toZhiBo = new Intent(mContext,PlayerZhiBoActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("playMode", 4101);
			mBundle.putString("path", zhiboMovie.getPlayURL());
			toZhiBo.putExtra("movie", zhiboMovie);
			toZhiBo.putExtra("data", mBundle);
			// Recorded only when the player is actually opened.
			UmengEvents.onEvent(mContext, "clickLive");
			mContext.startActivity(toZhiBo);
		}
	}
}
