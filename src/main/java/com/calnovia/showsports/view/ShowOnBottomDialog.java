/*
 * Shows any view at the bottom of a dialog by placing it in a vertical LinearLayout with bottom
 * gravity. The layout is sized to the screen width and to the screen height minus the status bar.
 * The two constructors differ only in where that status bar height comes from, and setShowView
 * replaces whatever view was shown before.
 */
package com.calnovia.showsports.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.calnovia.showsports.R;

/*************************************
 * 功能描述： 从底部弹出的dialog
 *************************************/

public class ShowOnBottomDialog extends Dialog {
	private LinearLayout vgContent;
	private Context mContext;
	private View showView;

	public ShowOnBottomDialog(Context context) {
		super(context, R.style.AppDialogStyle);
		mContext = context;
		vgContent = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = vgContent.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		// The context is cast to Activity to read its window, so this constructor throws
		// ClassCastException for any other context.
		Window window = ((Activity) context).getWindow();
		Rect rectangle = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible display frame is taken as the status bar height. For example, a
		// screen 1920 pixels high with a top of 72 gives a content height of 1848.
		int statusBarHeight = rectangle.top;
		Log.v("yk",statusBarHeight + "!!!statusBarHeight");
		height -= statusBarHeight;
		// A freshly created layout has no parent, so the params are normally built here; the else
		// branch only adjusts existing ones.
		if (params == null) {
			params = new ViewGroup.LayoutParams(dm.widthPixels, height);
		} else {
			params.width = dm.widthPixels;
			params.height = height;
		}
		vgContent.setGravity(Gravity.BOTTOM);
		vgContent.setOrientation(LinearLayout.VERTICAL);
		setContentView(vgContent, params);
	}

	/**
	 * For callers that already know the status bar height, or whose context is not an Activity.
	 */
	public ShowOnBottomDialog(Context context, int statusBarHeight) {
		super(context, R.style.AppDialogStyle);
		mContext = context;
		vgContent = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = vgContent.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		height -= statusBarHeight;
		if (params == null) {
			params = new ViewGroup.LayoutParams(dm.widthPixels, height);
		} else {
			params.width = dm.widthPixels;
			params.height = height;
		}
		vgContent.setGravity(Gravity.BOTTOM);
		vgContent.setOrientation(LinearLayout.VERTICAL);
		setContentView(vgContent, params);
	}

	public void setShowView(View v) {
		showView = v;
		vgContent.removeAllViews();
		vgContent.addView(showView);
	}

	public void setShowView(int res) {
		showView = View.inflate(mContext, res, null);
		vgContent.removeAllViews();
		vgContent.addView(showView);
	}

	public View getShowView() {
		return showView;
	}

}
