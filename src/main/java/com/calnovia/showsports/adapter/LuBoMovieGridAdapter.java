/*
 * Shows LuboMovie items in a grid and filters them by text search. setLuboMovieList stores one
 * list as both the full list and the shown list, and search builds the shown list from the full
 * one. getView inflates a fresh item for each row, fills in its name, badge or duration, and loads
 * the cover with Glide. A click opens PlayerZhiBoActivity for TYPE_ZHIBOING entries that carry a
 * ZhiboMovie, and PlayerLuboActivity for the others.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.PlayerLuboActivity;
import com.calnovia.showsports.activity.PlayerZhiBoActivity;
import com.calnovia.showsports.bean.LuboMovie;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.zhibo.LetvParamsUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class LuBoMovieGridAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * The list currently shown. It is either the same object as mAllLuboMovieList or a filtered
     * copy made by search.
     */
    private ArrayList<LuboMovie> mLuboMovieList;
    /**
     * Unfiltered source list that search always filters from, so successive searches never narrow
     * an earlier result.
     */
    private ArrayList<LuboMovie> mAllLuboMovieList;

    public LuBoMovieGridAdapter(Activity mContext) {
        this.mContext = mContext;
        mLuboMovieList = new ArrayList<>();
        mAllLuboMovieList = new ArrayList<>();
    }

    /**
     * 搜索功能
     */
    public void search(String key) {
        // With nothing loaded, search returns at once without notifying the grid or showing a
        // toast.
        if (mAllLuboMovieList == null || mAllLuboMovieList.size() < 1) {
            return;
        }
        ArrayList<LuboMovie> movielist = new ArrayList<>();
        // An empty key restores the full list by reference. Matching is a case-sensitive substring
        // test on the name the grid shows (the user name of a live, else the video name), so "run"
        // matches "morning run" but not "Run".
        if (TextUtils.isEmpty(key)) {
            mLuboMovieList = mAllLuboMovieList;
        } else {
            for (LuboMovie movie : mAllLuboMovieList) {
                if ((movie.getVideoType() == LuboMovie.TYPE_ZHIBOING ? movie.getUserName() : movie.getVideoName()).contains(key)) {
                    movielist.add(movie);
                }
            }
            mLuboMovieList = movielist;
        }
        // An empty result shows a toast, and the grid is still notified so that it empties.
        if (mLuboMovieList.size() < 1) {
            Utils.showToast(mContext, "未找到相关视频！");
        }
        notifyDataSetChanged();
    }

    public void setLuboMovieList(ArrayList<LuboMovie> LuboMovieList) {
        // Both fields point to the same list, so a later empty-key search restores it. Changes the
        // caller makes to this list show up in both fields.
        this.mLuboMovieList = LuboMovieList;
        this.mAllLuboMovieList = LuboMovieList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLuboMovieList == null ? 0 : mLuboMovieList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object and every id is 0. Row data is read from mLuboMovieList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no old cover, text
        // or listener can carry over between rows.
        View itemView = mContext.getLayoutInflater().inflate(R.layout.fragment_frend_lubo_grid_iteml, null);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and mLuboMovieList is read at click time,
                // so a click follows the list as it was last filtered.
                toLookLuBo(mLuboMovieList.get(position));
            }
        });
        final View tvMyMovieBg = itemView.findViewById(R.id.tvMyMovieBg);
        TextView tvMyMovieName = (TextView) itemView.findViewById(R.id.tvMyMovieName);
        TextView tvMyMovieTime = (TextView) itemView.findViewById(R.id.tvMyMovieTime);
        TextView tvMyMovieIsZhibo = (TextView) itemView.findViewById(R.id.tvMyMovieIsZhibo);

        // TYPE_ZHIBOING entries show the user name and the badge, and their time text keeps the
        // layout's default. All other entries hide the badge and show the video name and total
        // time.
        if (mLuboMovieList.get(position).getVideoType() == LuboMovie.TYPE_ZHIBOING) {
            tvMyMovieName.setText(mLuboMovieList.get(position).getUserName());
            tvMyMovieIsZhibo.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mLuboMovieList.get(position).getPicUrl()).asBitmap().placeholder(R.mipmap.ic_log).into(new SimpleTarget<Bitmap>() {
                                                                                                                                 @Override
                                                                                                                                 public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                                                                                                     // The bitmap becomes the background of the
                                                                                                                                     // tvMyMovieBg view when it is ready. Because each
                                                                                                                                     // row has its own freshly inflated view, an old load
                                                                                                                                     // cannot land on a different row.
                                                                                                                                     tvMyMovieBg.setBackground(new BitmapDrawable(resource));
                                                                                                                                 }
                                                                                                                             }
            );
        } else {
            tvMyMovieIsZhibo.setVisibility(View.GONE);
            tvMyMovieName.setText(mLuboMovieList.get(position).getVideoName());
            tvMyMovieTime.setText(mLuboMovieList.get(position).getVideoTotalTimeStr());
            Glide.with(mContext).load(mLuboMovieList.get(position).getPicUrl()).asBitmap().placeholder(R.mipmap.ic_log).into(new SimpleTarget<Bitmap>() {
                                                                                                                                 @Override
                                                                                                                                 public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                                                                                                     tvMyMovieBg.setBackground(new BitmapDrawable(resource));
                                                                                                                                 }
                                                                                                                             }
            );
        }
        return itemView;
    }

    private void toLookLuBo(LuboMovie movie) {
        if (movie.getVideoType() == LuboMovie.TYPE_ZHIBOING) {
            // A TYPE_ZHIBOING entry without a ZhiboMovie cannot be played, so only a toast is
            // shown.
            if (movie.getZhiboMovie() == null) {
                Utils.showToast(mContext, "直播路径不能为空!");
            } else {

                LogUtil.e("直播视频属性===>" + movie.getZhiboMovie().getPlayURL());
                Intent toZhiBo = new Intent(mContext, PlayerZhiBoActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("playMode", 4101);
                // Uses the same extras as the pager's page click: a bundle with the play mode and
                // "path" under "data", and the ZhiboMovie under "movie".
                mBundle.putString("path", movie.getZhiboMovie().getPlayURL());
                toZhiBo.putExtra("movie", movie.getZhiboMovie());
                toZhiBo.putExtra("data", mBundle);
                UmengEvents.onEvent(mContext, "myFriendsSpaceLive");
                mContext.startActivity(toZhiBo);
            }

        } else {
            String videoId3rd = movie.getVideoId3rd();
            String videoUnique3rd = movie.getVideoUnique3rd();
            // Only videoUnique3rd is required. videoId3rd is only logged.
            if (TextUtils.isEmpty(videoUnique3rd)) {
                Utils.showToast(mContext, "录播视频参数错误，无法播放!");
            } else {
                LogUtil.e("当前视频参数==>" + "videoId3rd=" + videoId3rd + "|videoUnique3rd=" + videoUnique3rd);
                String uuid = "YOUR_LETV_UUID";
                String vuid = videoUnique3rd;

                String userid = "YOUR_LETV_USER_ID";


                Intent toLuBo = new Intent(mContext, PlayerLuboActivity.class);
                // videoUnique3rd is passed as vuid together with the two fixed ids and two empty
                // strings. The resulting bundle is the player's only extra, under "data".
                Bundle mBundle = LetvParamsUtils.setVodParams(uuid, vuid, "", userid, "");
                toLuBo.putExtra("data", mBundle);
                // Each branch logs its own analytics event name just before starting its player.
                UmengEvents.onEvent(mContext, "myFriendsSpaceRecording");
                mContext.startActivity(toLuBo);
            }

        }
    }

}
