/*
 * Lets the user pick friends from their friend list who are excepted from the privacy setting of
 * one activity, and sends that choice to the server. The constructor wires the views and starts an
 * asynchronous friend-list request whose result fills SetYinSiFrendsListAdapter. initDate must be
 * called before confirming, or activityId is sent as an empty string. The header checkbox and the
 * row taps both change the adapter's selection. The title's right button reads the ticked rows
 * back out of the adapter, joins their user ids and posts them.
 */
package com.calnovia.showsports.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.R;
import com.calnovia.showsports.adapter.SetYinSiFrendsListAdapter;
import com.calnovia.showsports.bean.MyFrend;
import com.calnovia.showsports.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class SetMovieYinsiDialog extends Dialog {

    private Activity mContext;
    private ViewGroup vgContent;
    private ListView lvAddFrends;
    private TextView tvTitle;
    private TextView ivTitleRight;
    private View rlSelectAll;
    private CheckBox cbSelectAll;
    private SetYinSiFrendsListAdapter mSetYinSiFrendsListAdapter;
    private String activityId = "";
    private boolean iszhibo;

    public SetMovieYinsiDialog(Activity context) {
        super(context, R.style.AppDialogStyle);
        mContext = context;
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_set_movie_yinsi, null);
        initView();
        // The request starts before the dialog is shown, and the list stays empty until onSuccess
        // fills the adapter.
        getFrendList();
        setContentView(vgContent);
    }

    private void initView() {
        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        ivTitleRight = (TextView) vgContent.findViewById(R.id.ivTitleRight);
        rlSelectAll = vgContent.findViewById(R.id.rlSelectAll);
        cbSelectAll = (CheckBox) vgContent.findViewById(R.id.cbSelectAll);
        lvAddFrends = (ListView) vgContent.findViewById(R.id.lvAddFrends);
        tvTitle.setText("隐私");
        ivTitleRight.setText("确定");
        vgContent.findViewById(R.id.llBack).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.ivTitleRight).setOnClickListener(btnsOnClickListener);
        rlSelectAll.setOnClickListener(btnsOnClickListener);
        cbSelectAll.setOnClickListener(btnsOnClickListener);
        mSetYinSiFrendsListAdapter = new SetYinSiFrendsListAdapter(mContext);
        // The adapter reports each tap on a row. From then on the ticked rows say who is excepted,
        // so the header checkbox (visible to all friends) goes off, also when every row is ticked.
        mSetYinSiFrendsListAdapter.setOnAllSelectListener(new SetYinSiFrendsListAdapter.OnAllSelectListener() {
            @Override
            public void onSelectAll(boolean isallselected) {
                isselectall = false;
                cbSelectAll.setChecked(isselectall);
            }
        });
        lvAddFrends.setAdapter(mSetYinSiFrendsListAdapter);
    }

    public void resetView() {
    }

    /**
     * @param iszhibo     是否直播
     */
    public void initDate(boolean iszhibo, String activityid) {
        this.iszhibo = iszhibo;
        activityId = activityid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A dim of 0.0 leaves whatever is behind the full-screen window undarkened.
        getWindow().getAttributes().dimAmount = 0.0f;
    }

    public void show(CharSequence loadingText) {
        super.show();
    }

    /**
     * True while the header checkbox is ticked. It starts true, is flipped by the header click and
     * is cleared by the adapter's row callback.
     */
    boolean isselectall = true;
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llBack:
                    SetMovieYinsiDialog.this.dismiss();
                    break;
                case R.id.ivTitleRight:
                    setYinSi();
                    break;
                case R.id.rlSelectAll:
                case R.id.cbSelectAll:
                    // Each header tap flips the flag and sets the rows to its opposite. From the
                    // start, one tap gives false, unticks the header and ticks every row; a second
                    // tap ticks the header again and clears all rows.
                    isselectall = !isselectall;
                    LogUtil.e("是否全选-->" + isselectall);
                    cbSelectAll.setChecked(isselectall);
                    mSetYinSiFrendsListAdapter.setSelectAll(!isselectall);
                    break;
            }
        }
    };


    private void setYinSi() {
        // The check is on whether any friends were loaded, not on whether any are ticked. With
        // rows loaded but none ticked, the request still goes out with an empty exceptUserIds.
        if (mSetYinSiFrendsListAdapter.getMyFrendList() == null || mSetYinSiFrendsListAdapter.getMyFrendList().size() == 0) {
            Utils.showToast(mContext, "请先选中要设置权限的好友!");
        } else {
            String exceptUserIds = "";
            for (int i = 0; i < mSetYinSiFrendsListAdapter.getMyFrendList().size(); i++) {
                if (mSetYinSiFrendsListAdapter.getMyFrendList().get(i).isselected()) {
                    String uid = mSetYinSiFrendsListAdapter.getMyFrendList().get(i).getUser_id();
                    // Each id is followed by an underscore, so ticked ids 7 and 9 give "7_9_",
                    // with a trailing separator.
                    exceptUserIds += uid;
                    exceptUserIds += "_";
                }
            }
            // exceptUserIds: 例外好友id，用下划线拼接

            Map<String, String> map = new HashMap<>();
            map.put("activityId", "" + activityId);
            // privacyType and exceptType are fixed at "0" here; only the activity and the excepted
            // ids vary.
            map.put("privacyType", "0");
            map.put("exceptUserIds", "" + exceptUserIds);
            map.put("exceptType", "0");
            AuthroizeToolV2.getInstance().sendByGetBj("http://dev.api.example:8010/ss/mobileLive/privacy", map, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LogUtil.e("设置分享权限===>" + result);
                    JSONObject jobj = JsonTools.getJSONObject(result);
                    String status = JsonTools.getString(jobj, "server_status");
                    // Only a server_status of "200" closes the dialog. Any other status keeps it
                    // open so the user can confirm again, and shows server_error when the response
                    // carries one.
                    if ("200".equals(status)) {
                        Utils.showToast(mContext, "设置成功!");
                        dismiss();
                    } else {
                        String server_error = JsonTools.getString(jobj, "server_error");
                        if (!TextUtils.isEmpty(server_error)) {
                            Utils.showToast(mContext, server_error);
                        }
                    }
                }
            });
        }
    }

    private void getFrendList() {
        Map<String, String> map = new HashMap<>();
        AuthroizeToolV2.getInstance().sendByGet("http://dev.api.example:8010/ucv2/frend/frend/get_my_frends", map, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("getFrendList==>", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);
                String status = JsonTools.getString(jobj, "server_status");
                if ("200".equals(status)) {
                    // The parsed data array becomes the adapter's list, which setYinSi later reads
                    // back through each friend's isselected flag.
                    ArrayList<MyFrend> frendlist = MyFrend.fomatFromJson(JsonTools.getJSONArray(jobj, "data"));
                    LogUtil.e("000myFrendList.size()==>" + frendlist.size());
                    mSetYinSiFrendsListAdapter.setMyFrendList(frendlist);
                } else {
                    String server_error = JsonTools.getString(jobj, "server_error");
                    if (!TextUtils.isEmpty(server_error)) {
                        Utils.showToast(mContext, server_error);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


}
