/*
 * Backs a list of FrendBean rows, each showing a nickname, a creation time, a circle-cropped
 * avatar and a checkbox. The checkbox state is stored on the bean itself, so a selection survives
 * row recycling and can be read back from the list returned by getMyFrendList.
 */
package com.calnovia.showsports.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnovia.showsports.R;
import com.calnovia.showsports.bean.FrendBean;
import com.calnovia.showsports.view.CircleTransform;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class AddFrendsListAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Replaced by reference in setMyFrendList, which does not call notifyDataSetChanged, so the
     * caller has to do that after swapping lists.
     */
    private ArrayList<FrendBean> mMyFrendList;

    public AddFrendsListAdapter(Activity mContext) {
        this.mContext = mContext;
        mMyFrendList = new ArrayList<>();
    }

    public ArrayList<FrendBean> getMyFrendList() {
        return mMyFrendList;
    }

    public void setMyFrendList(ArrayList<FrendBean> mMyFrendList) {
        this.mMyFrendList = mMyFrendList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return mMyFrendList == null ? 0 : mMyFrendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object and every id is 0, so callers reach the beans through
        // getMyFrendList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, which works because every child view is rebound
        // below for the current position.
        if (convertView == null)  {
            convertView = mContext.getLayoutInflater().inflate(R.layout.addfrends_list_iteml, null);
        }
        final FrendBean frend = mMyFrendList.get(position);

        final CheckBox cbIsSelected = (CheckBox) convertView.findViewById(R.id.cbIsSelected);
        ImageView ivUserHead = (ImageView) convertView.findViewById(R.id.ivUserHead);
        TextView tvUserNickName = (TextView) convertView.findViewById(R.id.tvUserNickName);
        TextView tvUserTime = (TextView) convertView.findViewById(R.id.tvUserTime);

        tvUserNickName.setText(frend.getNick_name());
        tvUserTime.setText(frend.getCreateFormatTime());

        Glide.with(mContext).load(frend.getAvatar_small()).transform(new CircleTransform(mContext)).into(ivUserHead);

        LogUtil.e(position + "是否被选中===>" + frend.isselected());
        // The box is set from the bean before the new listener is attached, and the listener is
        // replaced on each bind so it always refers to this row's bean.
        cbIsSelected.setChecked(frend.isselected());
        cbIsSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is flipped first and the box is then set from it, so the bean stays the
                // source of truth for the checked state.
                frend.setIsselected(!frend.isselected());
                cbIsSelected.setChecked(frend.isselected());
                LogUtil.e(position + "是否被选中===>" +frend.isselected());
            }
        });
        return convertView;
    }
}
