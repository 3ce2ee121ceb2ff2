/*
 * Full-window loading dialog whose text is set through show(CharSequence). The one-argument
 * constructor inflates dialog_comm_loading and gives its progress bar a looping 13-frame animation
 * from initProgressBar. The two-argument one inflates view_comm_loading, skips the progress bar,
 * and can make the dialog ignore every key, including back. Both apply AppDialogStyle, and onStart
 * stretches the window to fill the screen each time the dialog starts.
 */
package com.calnovia.showsports.view;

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

import com.calnovia.showsports.R;

public class HLoadingDialog extends Dialog implements View.OnClickListener {
    private ViewGroup vgContent;
    private TextView tvLoading;
    private ProgressBar progress;
    /**
     * When true, dispatchKeyEvent consumes every key event, so the back key cannot cancel the
     * dialog; only the two-argument constructor can set it.
     */
    private boolean holdonFlg = false;

    public HLoadingDialog(Context context) {
        super(context,R.style.AppDialogStyle);
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_comm_loading,null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        progress = (ProgressBar) vgContent.findViewById(R.id.progressBar);
        initProgressBar(progress);
        setContentView(vgContent);
    }

    /**
     * Leaves progress null; view_comm_loading must contain a tvLoading view, since show(text)
     * writes to it.
     */
    public HLoadingDialog(Context context,boolean holdonFlg) {
        super(context,R.style.AppDialogStyle);
        this.holdonFlg=holdonFlg;
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.view_comm_loading,null);
        tvLoading = (TextView) vgContent.findViewById(R.id.tvLoading);
        setContentView(vgContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
    }

    /**
     * The text is set before super.show, so the dialog never appears with the previous label.
     */
    public void show(CharSequence loadingText) {
        tvLoading.setText(loadingText);
        super.show();
    }

    /**
     * Static so any ProgressBar can reuse it: 13 frames at 250 ms each give a 3250 ms cycle, and
     * setOneShot(false) repeats it indefinitely.
     */
    public static void initProgressBar(ProgressBar pb) {
        Drawable d = null;
        AnimationDrawable drawable = new AnimationDrawable();
        Context context = pb.getContext();
        // Frames load from the bar's own context in the order n1 to n13, which is the order they
        // play.
        d = context.getResources().getDrawable(R.mipmap.n1);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n2);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n3);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n4);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n5);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n6);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n7);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n8);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n9);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n10);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n11);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n12);
        drawable.addFrame(d, 250);
        d = context.getResources().getDrawable(R.mipmap.n13);
        drawable.addFrame(d, 250);
        drawable.setOneShot(false);
        pb.setIndeterminateDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true before super means the key is neither delivered to the content nor
        // handled by the dialog's cancel logic.
        if(holdonFlg){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
