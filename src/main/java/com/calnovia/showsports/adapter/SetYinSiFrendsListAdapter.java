/*
 * Lists friends with checkboxes and reports whether all of them are selected. setMyFrendList keeps
 * only some of the given friends, and getView binds the name, a circular avatar and the checkbox
 * for each one. A click on a row or its checkbox flips that friend's flag, then chakAllSelect
 * tells OnAllSelectListener whether every shown friend is now selected. Set the listener before
 * the first click, because chakAllSelect calls it directly.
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
import com.calnovia.showsports.bean.MyFrend;
import com.calnovia.showsports.view.CircleTransform;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class SetYinSiFrendsListAdapter extends BaseAdapter{

	private Activity mContext;
	private ArrayList<MyFrend> mMyFrendList;
	private OnAllSelectListener mOnAllSelectListener;

	public SetYinSiFrendsListAdapter(Activity context) {
		super();
		this.mContext = context;
		this.mMyFrendList = new ArrayList<MyFrend>();
	}

	/**
	 * Returns the filtered list in use, so its flags show the current checkbox choices.
	 */
	public ArrayList<MyFrend> getMyFrendList() {
		return mMyFrendList;
	}

	public void setMyFrendList(ArrayList<MyFrend> myFrendList) {
		LogUtil.e("草草草");
		LogUtil.e("myFrendList.size()==>" + (myFrendList == null ? 0 : myFrendList.size()));
		ArrayList<MyFrend> shownFrendList = new ArrayList<MyFrend>();
		if (myFrendList != null && myFrendList.size() > 0) {
			for (MyFrend frend : myFrendList) {
				LogUtil.e("frend.getState()==>" + frend.getState());
				// Keeps friends whose state is neither 1 nor 2. Example: states 0, 1, 2, 3 keep
				// only 0 and 3.
				if (frend != null && frend.getState() !=1 && frend.getState() !=2) {
					shownFrendList.add(frend);
				}
			}
		}
		// Always a new list, empty for null input. The friend objects are still the caller's, so
		// flag changes show up in them.
		mMyFrendList = shownFrendList;
		notifyDataSetChanged();
	}

	/**
	 * 设置全选和全不选
	 * @param isSelectAll
	 */
	public void setSelectAll(boolean isSelectAll) {
		// Sets every shown friend's flag but does not call the listener; the caller already knows
		// the result.
		if (mMyFrendList != null && mMyFrendList.size() >0) {
			for (MyFrend frend : mMyFrendList) {
				frend.setIsselected(isSelectAll);
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mMyFrendList == null ? 0 : mMyFrendList.size();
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

		// Rows are reused, so every field and listener below is set again to match the friend at
		// this position.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.set_movie_yinsi_list_iteml, null);
		}
		final MyFrend frend = mMyFrendList.get(position);
		final CheckBox cbIsSelected = (CheckBox)convertView.findViewById(R.id.cbIsSelected);
		ImageView ivUserHead = (ImageView)convertView.findViewById(R.id.ivUserHead);
		TextView tvUserNickName = (TextView)convertView.findViewById(R.id.tvUserNickName);

		tvUserNickName.setText(frend.getNick_name());
		Glide.with(mContext)
			.load(frend.getAvatar_small())
			.transform(new CircleTransform(mContext))
			.into(ivUserHead);

		LogUtil.e(position+"是否被选中===>"+frend.isselected());
		cbIsSelected.setChecked(frend.isselected());
			
		// One listener is shared by the checkbox and the row, so either tap toggles the same flag.
		View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frend.setIsselected(!frend.isselected());
				cbIsSelected.setChecked(frend.isselected());

				LogUtil.e(position+"是否被选中===>"+frend.isselected());
				chakAllSelect();
			}
		};
		
		cbIsSelected.setOnClickListener(btnsOnClickListener);
		convertView.setOnClickListener(btnsOnClickListener);
		return convertView;
	}
	
	/**
	 * 检查是不是全选了,再绑定复选框
	 */
	private void chakAllSelect() {
		//如果有一个是没选中的
		for (int i = 0; i < mMyFrendList.size(); i++) {
			// Stops at the first friend not selected and reports false; true is reported only when
			// every shown friend is selected.
			if (!mMyFrendList.get(i).isselected()) {
				mOnAllSelectListener.onSelectAll(false);
				return;
			}
		}
		mOnAllSelectListener.onSelectAll(true);
	}

	public OnAllSelectListener getOnAllSelectListener() {
		return mOnAllSelectListener;
	}

	public void setOnAllSelectListener(OnAllSelectListener mOnAllSelectListener) {
		this.mOnAllSelectListener = mOnAllSelectListener;
	}
	
	/**
	 * @description 是否全部选中了
	 */
	public interface OnAllSelectListener{
		
		/**
		 * @param isSelectAll true 全部选中，false 没有全部选中
		 */
		public void onSelectAll(boolean isSelectAll);
	}
}
