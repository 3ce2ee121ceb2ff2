/*
 * Shows the user's friends as list rows by filtering and sorting the raw friend records, marking
 * the friends whose user id appears among the live-stream entries, and narrowing the rows with a
 * local text search. setZhiboMovies has to run before setMyFrendList, because the live flags are
 * applied only while setMyFrendList builds its list. mMyAllFrendList keeps the full filtered set
 * and mMyFrendList keeps the rows on screen. Row taps open the edit-name or friend-zone screens.
 * acceptAddFrend and delFrend send a request to the server and, when it succeeds, update the same
 * friend objects before redrawing.
 */
package com.calnovia.showsports.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.FrendZoneActivity;
import com.calnovia.showsports.activity.MyFrendsActivity;
import com.calnovia.showsports.activity.UserNameEditActivity;
import com.calnovia.showsports.bean.MyFrend;
import com.calnovia.showsports.bean.ZhiboMovie;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.CircleTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyFrendsListAdapter extends BaseAdapter{

    /**
     * User ids taken from the live-stream entries; setZhiboMovies replaces them and only
     * setMyFrendList reads them.
     */
    Set<String> mLiveUserIds = new HashSet<>();
    private ArrayList<MyFrend> mMyFrendList;
    private Activity mContext;
    private ArrayList<MyFrend> mMyAllFrendList;

    public MyFrendsListAdapter(Activity activity){
        mContext = activity;
    }

    public ArrayList<MyFrend> getMyFrendList(){
        return mMyFrendList;
    }

    /**
     * The set is cleared first, so a null or empty list leaves no friend marked live; a user id
     * that appears twice collapses into one set entry.
     */
    public void setZhiboMovies(ArrayList<ZhiboMovie> categoryMovies){
        mLiveUserIds.clear();
        if(categoryMovies == null || categoryMovies.size() < 1){
            return;
        }
        for(ZhiboMovie zhiboMovie : categoryMovies){
            mLiveUserIds.add(zhiboMovie.getUserId());
        }
    }

    /**
     * Skips null records and records with state 1 or 2, sets the live flag on the remaining
     * friends whose user id is in mLiveUserIds, sorts them, and then tells the owning activity
     * whether the result is empty.
     */
    public void setMyFrendList(ArrayList<MyFrend> myFrendList){

        LogUtil.e("myFrendList.size()==>"+(myFrendList == null ? 0 : myFrendList.size()));
        ArrayList<MyFrend> frendList = new ArrayList<>();
        if(myFrendList != null && myFrendList.size() > 0){
            for(MyFrend frend : myFrendList){
                LogUtil.e("frend.getState()==>"+(frend == null ? "null" : String.valueOf(frend.getState())));
                if(frend == null || frend.getState() == 1 || frend.getState() == 2){
                    continue;
                }
                if(mLiveUserIds.contains(frend.getUser_id())){
                    frend.setIs_liveing(true);
                }

                frendList.add(frend);
            }
        }

        // A fresh MyFrend instance serves as the Comparator, so the row order is whatever
        // MyFrend's compare method defines.
        Collections.sort(frendList, new MyFrend());
        mMyFrendList = frendList;
        // Both fields refer to the same list object until search assigns a new list to
        // mMyFrendList.
        mMyAllFrendList = frendList;

        // The adapter must be built with a MyFrendsActivity; any other Activity makes this cast
        // throw ClassCastException.
        MyFrendsActivity myFrendsActivity = (MyFrendsActivity) mContext;

        if(frendList.size() < 1){
            myFrendsActivity.showNoFrends(true);
        }else{
            myFrendsActivity.showNoFrends(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no full list is loaded. An empty or null key restores every friend.
     * Otherwise a friend matches when its remark or nickname contains the key, or its user id
     * equals the key exactly. For example, key "12" matches nickname "a12b" but not a user id of
     * "123".
     */
    public void search(String key){
        if(mMyAllFrendList == null || mMyAllFrendList.size() < 1){
            return;
        }

        ArrayList<MyFrend> frendList = new ArrayList<>();

        if(TextUtils.isEmpty(key)){
            frendList.addAll(mMyAllFrendList);
        }else {

            for(MyFrend myFrend : mMyAllFrendList){
                if(myFrend.getRemark().contains(key)||myFrend.getNick_name().contains(key)
                        ||myFrend.getUser_id().equals(key)){
                    frendList.add(myFrend);
                }
            }

        }
        // The result goes into a new list, so mMyAllFrendList stays complete for the next search.
        mMyFrendList = frendList;

        if(frendList.size()<1){
            Utils.showToast(mContext,"未找到相关好友！");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMyFrendList == null ? 0 : mMyFrendList.size();
    }

    @Override
    public MyFrend getItem(int index) {
        // Any index outside 0..size-1 returns null instead of throwing.
        return (index < 0 || index >= mMyFrendList.size()) ? null : mMyFrendList.get(index);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row view is reused, but its child views are looked up again on each bind.
        if (view == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.myfrends_list_iteml, null);
        }

        MyFrend myfrend = mMyFrendList.get(i);

        ImageView ivUserHead         = (ImageView) view.findViewById(R.id.ivUserHead);
        TextView tvUserNickName      = (TextView) view.findViewById(R.id.tvUserNickName);
        TextView tvUserIsLiveing     = (TextView) view.findViewById(R.id.tvUserIsLiveing);
        TextView tvAddFrendHasAccept = (TextView) view.findViewById(R.id.tvAddFrendHasAccept);

        tvUserNickName.setText(myfrend.getFrendNmae());

        Glide.with(mContext)
                .load(myfrend.getAvatar_small())
                .transform(new CircleTransform(mContext))
                .into(ivUserHead);
        // The live label takes priority; the creation time is shown only for friends who are not
        // live.
        if(myfrend.is_liveing()){
            tvUserIsLiveing.setText("正在直播");
        }else{
            tvUserIsLiveing.setText(myfrend.getCreateFormatTime());
        }

        // State 8 is the value acceptAddFrend sets on success, so the row changes label right
        // after the redraw; state 3 gets its own label, and every other state shows blank text.
        if(myfrend.getState() == 8){
            tvAddFrendHasAccept.setText("已接受");
        }else if(myfrend.getState() == 3){
            tvAddFrendHasAccept.setText("左滑处理");
        }else{
            tvAddFrendHasAccept.setText("");
        }

        // A new listener is made on each bind, so a recycled row always acts on the friend it
        // currently shows.
        BtnsOnClickListener listener = new BtnsOnClickListener(myfrend);
        view.findViewById(R.id.ivUserHead).setOnClickListener(listener);
        view.findViewById(R.id.tvToEditMark).setOnClickListener(listener);

        return view;
    }

    class BtnsOnClickListener implements View.OnClickListener {

        MyFrend frend = null;
        public BtnsOnClickListener(MyFrend myFrend){

            this.frend = myFrend;

        }
        @Override
        public void onClick(View view) {
            // The clicked view's id picks the target: the edit-name screen receives USER_NAME and
            // USER_ID, and the friend-zone screen receives frendid.
            switch (view.getId()) {
                case R.id.tvToEditMark:


                    Intent toEditName = new Intent(mContext,UserNameEditActivity.class);

                    String name= frend.getFrendNmae();
                    LogUtil.e("跳转修改好友资料==>"+frend.getUser_id()+"|"+name);
                    toEditName.putExtra("USER_NAME",name);
                    toEditName.putExtra("USER_ID",frend.getUser_id());
                    mContext.startActivity(toEditName);
                    break;
                case R.id.ivUserHead:
                    Intent intent = new Intent(mContext, FrendZoneActivity.class);
                    intent.putExtra("frendid", frend.getUser_id());
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The position indexes mMyFrendList, which is the possibly filtered list on screen. On
     * server_status "200" the friend object is changed in place, so mMyAllFrendList sees the new
     * state too. Any other status shows server_error as a toast. onError only calls the base
     * handler.
     */
    public void acceptAddFrend(final int position){

            MyFrend frend = mMyFrendList.get(position);

            Map<String,String> map = new HashMap<String,String>();

            map.put("frend_id",frend.getUser_id());

            AuthroizeToolV2.getInstance().sendByGet("http://dev.server.example:8010/ucv2/frend/frend/accept_add_frend", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.d("acceptAddFrend==>",""+result);
                    JSONObject jobj = JsonTools.getJSONObject(result);

                    String status = JsonTools.getString(jobj,"server_status");

                    if("200".equals(status)){
                        frend.setState(8);
                        notifyDataSetChanged();
                    }else{
                        String server_error = JsonTools.getString(jobj,"server_error");
                        Utils.showToast(mContext,server_error);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }
            });

    }

    /**
     * The friend object is captured rather than the index, so the reply removes the same friend
     * even if the rows shifted while the request was running. The friend is removed from both
     * lists. When the two fields share one list, the second remove finds nothing and leaves the
     * list unchanged.
     */
    public void delFrend(int position){

        final MyFrend frend = mMyFrendList.get(position);

        Map<String,String> map = new HashMap<>();

        map.put("frend_id",frend.getUser_id());

        AuthroizeToolV2.getInstance().sendByGet("http://dev.server.example:8010/ucv2/frend/frend/del_frend", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("acceptAddFrend==>",""+result);
                JSONObject jobj = JsonTools.getJSONObject(result);

                String status = JsonTools.getString(jobj,"server_status");

                if("200".equals(status)){
                    mMyFrendList.remove(frend);
                    mMyAllFrendList.remove(frend);
                    notifyDataSetChanged();
                }else{
                    String server_error = JsonTools.getString(jobj,"server_error");
                    Utils.showToast(mContext,server_error);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
