/*
 * Feeds a ViewPager with one page per ZhiboMovie in mZhiboList, building each page in code: a
 * centred icon as child 0, a user-name label as child 1, and the cover image as the page
 * background. getLiveList and addNewMovie fetch the list over the network, reorder it, pass it to
 * mHomeBaiduMapUtil and notify the pager. Because getItemPosition returns POSITION_NONE, each
 * notify rebuilds every page. destroyItem returns pages to mPaperViews, and instantiateItem takes
 * from there before building new ones, while mImgsListViews tracks which page belongs to each
 * position. A page click opens PlayerZhiBoActivity for that entry.
 */
package com.calnovia.showsports.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.PlayerZhiBoActivity;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.HomeBaiduMapUtil;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class HomeZhiboImgPagerAdapter extends PagerAdapter {
    /**
     * Pool of detached pages. push and poll both work at the head, so the page destroyed most
     * recently is the first one reused.
     */
    private LinkedList<RelativeLayout> mPaperViews = new LinkedList<>();
    private Activity mContext;
    private HomeBaiduMapUtil mHomeBaiduMapUtil;
    /**
     * Shown when the list is null or empty and hidden otherwise; getCount switches it each time
     * the pager asks for the count.
     */
    private RelativeLayout rlNoZhiBoView;

    /**
     * Maps each attached position to its page, so destroyItem can find the page from the position
     * alone without using the object argument.
     */
    private Map<Integer, RelativeLayout> mImgsListViews = new HashMap<Integer, RelativeLayout>();
    /**
     * Both fetch methods clear and refill this same instance, so any reference handed out by
     * getZhiboList or getLocalPhotoList sees the new contents.
     */
    private ArrayList<ZhiboMovie> mZhiboList = new ArrayList<>();
    /**
     * User id set by the token callback and compared, ignoring case, with each entry's user id
     * when the list is reordered.
     */
    private String mUid = "";

    public HomeZhiboImgPagerAdapter(Activity context, HomeBaiduMapUtil mHomeBaiduMapUtil, RelativeLayout rlNoZhiBoView) {
        this.mContext = context;
        this.mHomeBaiduMapUtil = mHomeBaiduMapUtil;
        this.rlNoZhiBoView = rlNoZhiBoView;
        mZhiboList = new ArrayList<>();

    }


    /**
     * Matches by reference, so a bean with the same content from an earlier fetch gives -1 rather
     * than its index.
     */
    public int getZhiboMovieIndex(ZhiboMovie movie) {
        for (int i = 0; i < getCount(); i++) {
            if (mZhiboList.get(i) == movie) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // The pager reads the count often, including after notifyDataSetChanged, so this keeps the
        // empty-state view in step with the list.
        if (mZhiboList == null || mZhiboList.size() == 0) {
            rlNoZhiBoView.setVisibility(View.VISIBLE);
        } else {
            rlNoZhiBoView.setVisibility(View.GONE);
        }
        return mZhiboList == null ? 0 : mZhiboList.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RelativeLayout view = mImgsListViews.get(position);
        view.setBackgroundColor(0);
        if (view != null) {
            container.removeView(view);
            mImgsListViews.remove(position);
        }
        // The page goes to the head of the pool, so it is the next one instantiateItem picks up.
        mPaperViews.push(view);
    }

    /**
     * Pixel sizes passed directly to the page's LayoutParams, giving each new page 305 by 253
     * pixels.
     */
    final int width = 305;
    final int height = 253;


    @Override
    public Object instantiateItem(View container, int position) {
        RelativeLayout rlImagePaper = null;
        if (!mPaperViews.isEmpty()) {
            rlImagePaper = mPaperViews.poll();
        }

        // A new page is built when the pool is empty or when the pooled page still has a parent,
        // so a view is never added to two containers.
        if (rlImagePaper == null || rlImagePaper.getParent() != null) {
            rlImagePaper  = new RelativeLayout(mContext);
            rlImagePaper.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            LogUtil.e("新生成的" + rlImagePaper + "列表大小=" + mPaperViews.size());
            //添加视频标识图片
            ImageView ivZhiBoHandle = new ImageView(mContext);
            ivZhiBoHandle.setImageResource(R.mipmap.myzone_shipin);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Added first so it is child 0. The init methods find both children only by index, so
            // this add order must stay.
            rlImagePaper.addView(ivZhiBoHandle, layoutParams);
            //添加播主用户名
            TextView tvMovieType = new TextView(mContext);
            // Dimension resources are truncated to whole pixels. setTextSize(float) reads its
            // argument as scaled pixels, so the w6dp pixel value is used as that many sp.
            int px  = (int) mContext.getResources().getDimension(R.dimen.w12dp);
            int py  = (int) mContext.getResources().getDimension(R.dimen.w5dp);
            int ts  = (int) mContext.getResources().getDimension(R.dimen.w6dp);
            tvMovieType.setPadding(px, py, px, py);
            tvMovieType.setBackgroundColor(mContext.getResources().getColor(R.color.text_pink));
            tvMovieType.setTextColor(mContext.getResources().getColor(R.color.text_white));
            tvMovieType.setTextSize(ts);
            RelativeLayout.LayoutParams tvMovieTypeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No position rule is set, so the label sits at the top-left. It is child 1 and is
            // read back by index.
            rlImagePaper.addView(tvMovieType, tvMovieTypeParams);
        }
        // Every page, whether new or pooled, is rebound for this position before it is attached.
        RelativeLayout page = initPaperWithZhiboLayout(position, rlImagePaper);


        mImgsListViews.put(position, page);
        ((ViewPager) container).addView(page, 0);
        return page;
    }

    private RelativeLayout initPaperNoZhiboLayout(int position, RelativeLayout page) {
        page.getChildAt(0).setVisibility(View.GONE);
        page.getChildAt(1).setVisibility(View.GONE);
        page.setBackgroundResource(R.mipmap.home_nozhibo_tip);
        return page;
    }

    private RelativeLayout initPaperWithZhiboLayout(final int position, final RelativeLayout page) {
        // Both children are made visible again because a pooled page may have hidden them earlier.
        page.getChildAt(0).setVisibility(View.VISIBLE);
        page.getChildAt(1).setVisibility(View.VISIBLE);
        String owenner = mZhiboList.get(position).getUserName();
        LogUtil.e("初始化paper==>" + owenner);
        TextView tvMovieType = (TextView) page.getChildAt(1);
        tvMovieType.setText(owenner);
        String imageurl = mZhiboList.get(position).getActivityPicUrlFormat();
        // The cover is loaded as a bitmap and set as the page background. Until it arrives, the
        // placeholder image is shown. A load for an earlier binding of a reused page is dropped.
        page.setTag(imageurl);
        Glide.with(mContext).load(imageurl).asBitmap().placeholder(R.mipmap.ic_log).into(new SimpleTarget<Bitmap>() {
                                                                                             @Override
                                                                                             public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                                                                 if (imageurl.equals(page.getTag())) {
                                                                                                     page.setBackground(new BitmapDrawable(resource));
                                                                                                 }
                                                                                             }
                                                                                         }
        );
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at click time using the position captured when the page was
                // bound.
                toLookZhiBo(mZhiboList.get(position));
            }
        });

        return page;
    }


    public void getLiveList() {
        // mUid is only set when this callback runs. The reorder below uses whatever value mUid
        // holds when the list response arrives.
        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String state, String error, String accessToken, String uid) {
                mUid = uid;
            }
        });

        Map<String, String> map = new HashMap<>();
        // Sends a GET request with an empty parameter map.
        AuthroizeToolV2.getInstance().sendByGet("http://dev.liveapp.example:8010/ss/mobileLive/getLives", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("getLiveList==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                // The status is compared as the string "200". On any other value the server_error
                // text is shown as a toast, and the list and pages are left as they were.
                if ("200".equals(status)) {
                    JSONArray lives = JsonTools.getJSONArray(JsonTools.getJSONObject(jobj, "data"), "lives");
                    ArrayList<ZhiboMovie> zhiboMovies = ZhiboMovie.fomatFromJson(lives);
                    // The list is cleared only on success. If parsing returns null it stays empty,
                    // and getCount then shows the empty-state view.
                    mZhiboList.clear();
                    if (zhiboMovies != null) {
                        for (int i = 0; i < zhiboMovies.size(); i++) {
                            // Entries of the current user are inserted at index 0, so several
                            // matches end up in reverse order at the front. For example, [A, me1,
                            // B, me2] becomes [me1, A], then [me1, A, B], then [me2, me1, A, B].
                            // With an empty mUid the server order is kept.
                            if (!TextUtils.isEmpty(mUid) && StringUtils.isEqualIgnoreCase(zhiboMovies.get(i).getUserId(), mUid)) {
                                mZhiboList.add(0, zhiboMovies.get(i));
                            } else {
                                mZhiboList.add(zhiboMovies.get(i));
                            }
                        }
                    }
                    // The map receives the reordered list before the pager is notified.
                    mHomeBaiduMapUtil.resetMovies(mZhiboList);
                    notifyDataSetChanged();
                } else {
                    Utils.showToast(mContext, JsonTools.getString(jobj, "server_error"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only passed to the base callback, so the current list and pages stay
                // as they were.
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Same fetch as getLiveList, but the order becomes own stream, then newmovie's owner, then the
     * rest. For example, [A, N, me, B] becomes [me, N, A, B]. If several entries match one of the
     * two users, only the last is kept and the others are dropped. The pager is told and flash()
     * rebuilds the pages before the map selects the new entry (which turns the pager to it).
     */
    public void addNewMovie(final ZhiboMovie newmovie, final OnNewZhiboFlashListener mOnNewZhiboFlashListener) {
        AuthroizeToolV2.getInstance().getToken(new AuthroizeToolV2.AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String state, String error, String accessToken, String uid) {
                mUid = uid;
            }
        });

        Map<String, String> map = new HashMap<>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.liveapp.example:8010/ss/mobileLive/getLives", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.e("getLiveList==>" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    JSONArray lives = JsonTools.getJSONArray(JsonTools.getJSONObject(jobj, "data"), "lives");
                    ArrayList<ZhiboMovie> zhiboMovies = ZhiboMovie.fomatFromJson(lives);
                    ZhiboMovie myZhiboMovie = null;
                    ZhiboMovie newZhiboMovie = null;
                    mZhiboList.clear();
                    if (zhiboMovies != null) {
                        for (int i = 0; i < zhiboMovies.size(); i++) {
                            // The current-user test runs first, so if newmovie belongs to the
                            // current user its entry fills the own slot and newZhiboMovie stays
                            // null.
                            if (!TextUtils.isEmpty(mUid) && StringUtils.isEqualIgnoreCase(zhiboMovies.get(i).getUserId(), mUid)) {
                                myZhiboMovie = zhiboMovies.get(i);
                            } else if (StringUtils.isEqualIgnoreCase(zhiboMovies.get(i).getUserId(), newmovie.getUserId())) {
                                newZhiboMovie = zhiboMovies.get(i);
                            } else {
                                mZhiboList.add(zhiboMovies.get(i));

                            }
                        }
                        if (newZhiboMovie != null) {
                            mZhiboList.add(0, newZhiboMovie);
                        }
                        if (myZhiboMovie != null) {
                            mZhiboList.add(0, myZhiboMovie);
                        }

                    }
                    notifyDataSetChanged();
                    // The listener is called on every successful response and must be non-null.
                    mOnNewZhiboFlashListener.flash();
                    // When the new user's stream was not in the response, the map still turns to the pushed one.
                    mHomeBaiduMapUtil.resetMovies(mZhiboList, newZhiboMovie != null ? newZhiboMovie : newmovie);
                    for (int i = 0; i < mZhiboList.size(); i++) {
                        LogUtil.e("新增直播用户后，直播列表名称===>"+mZhiboList.get(i).getUserName());
                    }
                    LogUtil.e("新增直播用户后，直播列表有===>"+mZhiboList.size());
                } else {
                    Utils.showToast(mContext, JsonTools.getString(jobj, "server_error"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }


    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<ZhiboMovie> getLocalPhotoList() {
        return mZhiboList;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so pages follow a refreshed or reordered list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public ArrayList<ZhiboMovie> getZhiboList() {
        return mZhiboList;
    }


    private void toLookZhiBo(ZhiboMovie movie) {
        // TextUtils.isEmpty also covers null, so a missing play URL shows a toast and nothing is
        // launched.
        if (TextUtils.isEmpty(movie.getPlayURL())) {
            Utils.showToast(mContext, "直播路径不能为空!");
        } else {
            Intent toZhiBo = new Intent(mContext, PlayerZhiBoActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("playMode", 4101);
            mBundle.putString("path", movie.getPlayURL());
            // The player receives the bean under "movie" and the bundle, with the play mode and
            // the URL as "path", under "data". ZhiboMovie has to be a type that putExtra accepts
            // for this call to compile.
            toZhiBo.putExtra("movie", movie);
            toZhiBo.putExtra("data", mBundle);
            // The analytics event is logged only when playback is actually started.
            UmengEvents.onEvent(mContext, "clickLive");
            mContext.startActivity(toZhiBo);
        }

    }

    /**
     * Used by addNewMovie, which calls flash() after notifyDataSetChanged and before the map is
     * reset to the new entry.
     */
    public interface OnNewZhiboFlashListener {
        public void flash();
    }
}
