package com.calnovia.nettool;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * CommonCallback with every method filled in (errors are logged), so callers override only
 * what they need.
 */
public class BaseCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e("request failed: " + ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
