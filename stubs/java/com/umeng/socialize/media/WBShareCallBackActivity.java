/* Stand-in for the Umeng social SDK's WBShareCallBackActivity, where the Weibo app hands back a
 * share's result. No Weibo app answers here, so it has nothing to pass on and closes. */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
