/* Stand-in for the Umeng social SDK's WXCallbackActivity, where the WeChat app hands back a
 * sign-in or share result. No WeChat app answers here, so it has nothing to pass on and closes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
