/*
 * Inflates dialog_select_show_my, binds its four option views to one shared click listener, and
 * sizes the window to fill the screen each time the dialog starts.
 */
package com.calnovia.showsports.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calnovia.showsports.R;

/**
 * 选择展示的数据内容
 * Dialog offering four content choices. Each choice only dismisses the dialog.
 */

public class SelectShowMyItemsDialog extends Dialog implements View.OnClickListener {
    private ViewGroup vgContent;

    public SelectShowMyItemsDialog(Context context) {
        super(context, R.style.AppDialogStyle);
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_select_show_my, null);
        vgContent.findViewById(R.id.tvShowSport).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.tvKudian).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.tvYouJi).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.tvFrend).setOnClickListener(btnsOnClickListener);
        setContentView(vgContent);
    }

    /**
     * One listener serves all four views by switching on the view id; any other id falls to
     * default and is ignored. A switch on R.id values compiles only where they are constants, as
     * in an application module.
     */
    private View.OnClickListener btnsOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tvShowSport :
                    dismiss();
                    break;
                case R.id.tvKudian :
                    dismiss();
                    break;
                case R.id.tvYouJi :
                    dismiss();
                    break;
                case R.id.tvFrend :
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
    }

    /**
     * Only delegates to Dialog.show; no state is reset between showings.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Dismisses when this dialog is set as a view's click listener; the constructor attaches the
     * four options to btnsOnClickListener instead.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Pure delegation: back and other keys behave as in a plain Dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
