/* Stand-in for the Umeng social SDK's UMImage: the picture of a share, a URL or an app resource. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;
    private final int mResId;

    /** The context may be null; only the URL is kept. */
    public UMImage(Context context, String url) {
        mUrl = url;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mUrl = null;
        mResId = resId;
    }

    @Override
    public String toString() {
        return mUrl != null ? mUrl : "resource 0x" + Integer.toHexString(mResId);
    }
}
