package com.calnovia.showsports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text box for names; callers use it as a plain EditText.
 */
public class MyEdittextView extends EditText {

    public MyEdittextView(Context context) {
        super(context);
    }

    public MyEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
