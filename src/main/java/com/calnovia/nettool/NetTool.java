package com.calnovia.nettool;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * Sends requests through xUtils: the map becomes the query string of a GET or the form body
 * of a POST. The callback runs on the main thread.
 */
public class NetTool {

    @SuppressWarnings("unchecked")
    public void sendByGet(String url, Map<String, String> params, Callback.CommonCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(requestParams, callback);
    }

    @SuppressWarnings("unchecked")
    public void sendByPost(String url, Map<String, String> params, Callback.CommonCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(requestParams, callback);
    }
}
