/*
 * Shows a full-screen dialog with two mutually exclusive choices, ZHIBO_TYPE_HEZI (1) and
 * ZHIBO_TYPE_PHONE (2), held in mThisZhiboType. Taps on either row or its checkbox change that
 * field and call changeState, which rewrites both checkboxes so exactly one is ticked. Only the
 * bottom button hands the current value to the registered listener and then closes the dialog; the
 * close icon closes it without reporting anything.
 */
package com.calnovia.showsports.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calnovia.showsports.R;

public class SelectZhiboTypeDialog extends Dialog implements View.OnClickListener {

    /**
     * These are the values stored in mThisZhiboType and passed to
     * OnZhiboTypeSelectedListener.typechange.
     */
    public static final int ZHIBO_TYPE_HEZI = 1;
    public static final int ZHIBO_TYPE_PHONE = 2;
    private ViewGroup vgContent;
    private OnZhiboTypeSelectedListener mOnZhiboTypeSelectedListener;
    private CheckBox cbZhiboHezi;
    private CheckBox cbZhiboPhone;
    /**
     * 这次选中的直播方式，默认是盒子
     */
    private int mThisZhiboType = ZHIBO_TYPE_HEZI;

    public SelectZhiboTypeDialog(Context context) {
        super(context, R.style.AppDialogStyle);
        vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_select_zhibo_type, null);
        vgContent.findViewById(R.id.tvSelectZhiboTypeBtoom).setOnClickListener(btnsOnClickListener);

        cbZhiboHezi = (CheckBox) vgContent.findViewById(R.id.cbZhiboHezi);
        cbZhiboPhone = (CheckBox) vgContent.findViewById(R.id.cbZhiboPhone);
        // Every clickable view shares btnsOnClickListener, which tells them apart by view id.
        vgContent.findViewById(R.id.ivClose).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.llZhiboHezi).setOnClickListener(btnsOnClickListener);
        vgContent.findViewById(R.id.llZhiboPhone).setOnClickListener(btnsOnClickListener);
        // The checkboxes get the same listener as their rows because a click toggles a CheckBox by
        // itself. changeState then forces the state back, so tapping an already ticked box leaves
        // it ticked instead of clearing it.
        cbZhiboHezi.setOnClickListener(btnsOnClickListener);
        cbZhiboPhone.setOnClickListener(btnsOnClickListener);
        // Applies the default selection to the checkboxes before the content is shown.
        changeState();
        setContentView(vgContent);
    }

    public void changeState() {
        if (mThisZhiboType == ZHIBO_TYPE_HEZI) {
            cbZhiboHezi.setChecked(true);
            cbZhiboPhone.setChecked(false);
        } else {
            cbZhiboPhone.setChecked(true);
            cbZhiboHezi.setChecked(false);
        }
    }

    public void setOnZhiboTypeSelectedListener(OnZhiboTypeSelectedListener mOnZhiboTypeSelectedListener) {
        this.mOnZhiboTypeSelectedListener = mOnZhiboTypeSelectedListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, each time the dialog is shown, so the window fills the screen with
        // a 0.3 dim behind it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().dimAmount = 0.3f;
    }

    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    SelectZhiboTypeDialog.this.dismiss();
                    break;
                case R.id.llZhiboHezi:
                case R.id.cbZhiboHezi:
                    mThisZhiboType = ZHIBO_TYPE_HEZI;
                    changeState();
                    break;
                case R.id.llZhiboPhone:
                case R.id.cbZhiboPhone:
                    mThisZhiboType = ZHIBO_TYPE_PHONE;
                    changeState();
                    break;
                case R.id.tvSelectZhiboTypeBtoom:

                    if (mOnZhiboTypeSelectedListener != null) {
                        // Reports the value selected now, 1 or 2, although the parameter is named
                        // fromType. With no listener set, the choice is dropped and the dialog
                        // still closes.
                        mOnZhiboTypeSelectedListener.typechange(mThisZhiboType);
                    }
                    SelectZhiboTypeDialog.this.dismiss();
                    break;
            }
        }
    };

    public interface OnZhiboTypeSelectedListener {
        void typechange(int fromType);
    }
}
