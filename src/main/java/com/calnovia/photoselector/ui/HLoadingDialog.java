/*
 * Full-screen loading dialog with a label and a progress bar whose indeterminate drawable is a
 * looping frame animation built in code. Both constructors inflate the same layout and install the
 * animation before setContentView. show(CharSequence) sets the label and then shows the dialog.
 * When holdonFlg is true, dispatchKeyEvent swallows every key event, so the back key cannot close
 * the dialog.
 */
package com.calnovia.photoselector.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnovia.photoselector.R;

/**
* 
* 加载中的对话框
*  
*/
public class HLoadingDialog extends Dialog implements View.OnClickListener {

    private ViewGroup vgContent;
    private TextView tvLoading;
    private ProgressBar progress;
    /**
     * Defaults to false and is set only by the two-argument constructor. It is read on every key
     * event.
     */
    private boolean holdonFlg = false;

    public HLoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);

        vgContent = (ViewGroup) getLayoutInflater().inflate(
                R.layout.loading_dialog, null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        progress = (ProgressBar) vgContent.findViewById(R.id.progressBar);

        /* 动态赋值进度条动画 */
        initProgressBar(progress);

        setContentView(vgContent);
    }

    /**
     * The flag is stored before the view setup, and the setup matches the one-argument
     * constructor.
     */
    public HLoadingDialog(Context context, boolean holdonFlg) {
        super(context, R.style.LoadingDialogStyle);
        this.holdonFlg = holdonFlg;
        
        vgContent = (ViewGroup) getLayoutInflater().inflate(
                R.layout.loading_dialog, null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        progress = (ProgressBar) vgContent.findViewById(R.id.progressBar);

        /* 动态赋值进度条动画 */
        initProgressBar(progress);

        setContentView(vgContent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sets full-screen size on every start, on top of the style given in the constructor.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.MATCH_PARENT);

        // 设置背景变暗程度
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        // Changes dimAmount on the window's attributes object.
        layoutParams.dimAmount = 0.3f;
    }

    /**
     * The label is updated first so the new text is already in place when the dialog appears.
     */
    public void show(CharSequence loadingText) {
        tvLoading.setText(loadingText);
        super.show();
    }

    /**
     * Thirteen frames of 250 ms each make one 3250 ms cycle. setOneShot(false) makes it repeat for
     * as long as the bar is shown. This is static, so any ProgressBar can use it, and it loads
     * resources through the bar's own context.
     */
    public static void initProgressBar(ProgressBar pb) {
        AnimationDrawable drawable = new AnimationDrawable();

        Context context = pb.getContext();
        Drawable d1 = context.getResources().getDrawable(R.mipmap.n1);
        drawable.addFrame(d1, 250);
        Drawable d2 = context.getResources().getDrawable(R.mipmap.n2);
        drawable.addFrame(d2, 250);
        Drawable d3 = context.getResources().getDrawable(R.mipmap.n3);
        drawable.addFrame(d3, 250);
        Drawable d4 = context.getResources().getDrawable(R.mipmap.n4);
        drawable.addFrame(d4, 250);
        Drawable d5 = context.getResources().getDrawable(R.mipmap.n5);
        drawable.addFrame(d5, 250);
        Drawable d6 = context.getResources().getDrawable(R.mipmap.n6);
        drawable.addFrame(d6, 250);
        Drawable d7 = context.getResources().getDrawable(R.mipmap.n7);
        drawable.addFrame(d7, 250);
        Drawable d8 = context.getResources().getDrawable(R.mipmap.n8);
        drawable.addFrame(d8, 250);
        Drawable d9 = context.getResources().getDrawable(R.mipmap.n9);
        drawable.addFrame(d9, 250);
        Drawable d10 = context.getResources().getDrawable(R.mipmap.n10);
        drawable.addFrame(d10, 250);
        Drawable d11 = context.getResources().getDrawable(R.mipmap.n11);
        drawable.addFrame(d11, 250);
        Drawable d12 = context.getResources().getDrawable(R.mipmap.n12);
        drawable.addFrame(d12, 250);
        Drawable d13 = context.getResources().getDrawable(R.mipmap.n13);
        drawable.addFrame(d13, 250);
        drawable.setOneShot(false);

        pb.setIndeterminateDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog for any view that uses it as a click listener.
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks every key event as handled, including the back key, so the dialog
        // can then close only through code.
        if(holdonFlg){
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

}
