/*
 * Shows short toasts through one shared Toast that is created on first use. Later calls only
 * replace its text, so repeated calls update that one toast.
 */
package com.calnovia.polites;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Utils {

    private static Toast toast;

    public static void showToast(Context context, int id) {
        // Ids of zero or less and a null context do nothing.
        if (id > 0 && context != null) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            }
            toast.setText(context.getResources().getString(id));
            toast.show();
        }
    }

    public static void showToast(Context context, CharSequence info) {
        if (!TextUtils.isEmpty(info) && context != null) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), "",
                        Toast.LENGTH_SHORT);
            }
            toast.setText(info);
            toast.show();
        }
    }
}
