/*
 * Popup that lets the user switch among three modes, listing only the modes other than the current
 * one. MODES holds those alternatives and mThisMode holds the current mode. changeMode writes the
 * current name into the caller's TextView, removes the current mode from MODES and refreshes
 * ModeAdapter, which renders straight from MODES. A click swaps the clicked entry with the current
 * one and then reports the new current id and name to the optional OnModeSelectListener.
 */
package com.calnovia.showsports.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovia.showsports.R;

import java.util.ArrayList;

/**
 * 模式选择popwindow
 */
public class ModeTypeSelectPup extends PopupWindow {

    /**
     * Mode ids are these ordinals: guiji 1, shiping 2, xunishixian 3; NULL takes 0, so no
     * selectable mode reports id 0.
     */
    public static enum VITE_MODES {
        NULL, guiji, shiping, xunishixian
    }

    private Activity mContext;
    private View mContentView;
    private ListView lvModeList;
    private ModeAdapter mModeAdapter;
    private TextView tvModeType;
    private ArrayList<Modes> MODES;
    /**
     * The current mode, compared by reference against MODES entries, never by name or id.
     */
    private Modes mThisMode;

    public ModeTypeSelectPup(Activity context, TextView tvModeTyp) {
        mContext = context;
        tvModeType = tvModeTyp;
        MODES = new ArrayList<>();
        MODES.add(new Modes(VITE_MODES.guiji.ordinal(), "轨迹模式"));
        MODES.add(new Modes(VITE_MODES.shiping.ordinal(), "视频模式"));
        MODES.add(new Modes(VITE_MODES.xunishixian.ordinal(), "虚拟现实"));
        // The first entry is the default; changeMode below removes it from MODES, leaving two
        // choices in the list.
        mThisMode = MODES.get(0);//默认初始化

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.view_pup_selectmode, null);
        setContentView(mContentView);
        setFocusable(true);
        setOutsideTouchable(true);

        lvModeList = (ListView) mContentView.findViewById(R.id.lvModeList);
        mModeAdapter = new ModeAdapter();
        lvModeList.setAdapter(mModeAdapter);
        lvModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Example: with guiji current and MODES [shiping, xunishixian], clicking position
                // 1 appends guiji, makes xunishixian current and removes it, leaving [shiping,
                // guiji] and the label showing the new mode.
                if (mThisMode != MODES.get(position)) {
                    MODES.add(mThisMode);// 先把原来的模式添加到后面的位置
                    mThisMode = MODES.get(position);// 把自己点击的模式重置为
                    changeMode();
                }
                // Called after the swap, so it reports the newly selected mode; without a listener
                // a click only changes the label and the list.
                if (onModeSelectListener != null) {
                    onModeSelectListener.onModeSelect(mThisMode.getModeid(), mThisMode.getModename());
                }
            }
        });
        setFocusable(true);
        // A transparent background together with setOutsideTouchable lets touches outside close
        // the popup; older platform versions need a non-null background for that.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        changeMode();

        //设置pup的大小
        int width = (int) mContext.getResources().getDimension(R.dimen.w130dp);
        int height = (int) mContext.getResources().getDimension(R.dimen.w46dp);
        setWidth(width);
        // Height is list size times one row height, taken after changeMode: two rows of w46dp.
        // Swaps keep two entries, so it is not recomputed.
        setHeight(MODES.size() * height);
    }


    private void changeMode(){
        tvModeType.setText(mThisMode.getModename());
        clearThisMode();
        mModeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // If showing throws, the exception is dropped and the show() hook is skipped.
        try {
            super.showAtLocation(parent, gravity, x, y);
            show();
        } catch (Exception e) {
        }
    }

    public void show(){

    }

    /**
     * 清除自己是模式
     */
    private void clearThisMode() {
        // Removes by reference; the swap keeps each mode object in MODES at most once, so at most
        // one entry goes.
        for (int i = 0; i < MODES.size(); i++) {
            if (MODES.get(i) == mThisMode) {
                MODES.remove(i);
            }
        }
    }

    class Modes {
        private int modeid;
        private String modename;

        public Modes(int modeid, String modename) {
            this.modeid = modeid;
            this.modename = modename;
        }

        public int getModeid() {
            return modeid;
        }

        public void setModeid(int modeid) {
            this.modeid = modeid;
        }

        public String getModename() {
            return modename;
        }

        public void setModename(String modename) {
            this.modename = modename;
        }


    }

    /**
     * Renders MODES directly, so notifyDataSetChanged must follow any change to it, as changeMode
     * does; rows are inflated fresh on each call, hence the suppressed ViewHolder lint.
     */
    class ModeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MODES.size();
        }

        @Override
        public Object getItem(int position) {
            return MODES.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mContext.getLayoutInflater().inflate(R.layout.view_pup_selectmode_item, null);
            TextView tvModeTypeName = (TextView) view.findViewById(R.id.tvModeTypeName);
            String modename = MODES.get(position).getModename();
            tvModeTypeName.setText(modename);
            return view;
        }
    }

    private OnModeSelectListener onModeSelectListener;

    public void setOnModeSelectListener(OnModeSelectListener onModeSelectListener) {
        this.onModeSelectListener = onModeSelectListener;
    }

    public interface OnModeSelectListener {
        void onModeSelect(int modeid, String modename);
    }


}
