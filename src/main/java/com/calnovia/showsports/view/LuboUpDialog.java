package com.calnovia.showsports.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovia.showsports.R;

/**
 * 录播视频自动上传的倒计时弹框. Cancelling it (the cancel text or the back key) dismisses it,
 * which the owner's dismiss listener takes as stopping the countdown.
 */
public class LuboUpDialog extends Dialog {
    private TextView tvLuboUpTime;

    public LuboUpDialog(Context context) {
        super(context, R.style.AppDialogStyle);
        ViewGroup vgContent = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_lubo_up, null);
        tvLuboUpTime = (TextView) vgContent.findViewById(R.id.tvLuboUpTime);
        vgContent.findViewById(R.id.tvLuboUpCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(vgContent);
    }

    public void changeText(String text) {
        tvLuboUpTime.setText(text);
    }
}
