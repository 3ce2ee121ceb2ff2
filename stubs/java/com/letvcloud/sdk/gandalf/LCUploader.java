/* Stand-in for the LeCloud video cloud uploader (a video cloud that can't be had here): tryUpload
 * sends the file on a background thread as the raw body of
 *   POST http://dev.api.example:8010/lecloud/upload?token=TOKEN&ip=IP&name=FILE_NAME
 * to the stand-in server, which answers {"videoId": "..."}. On success the callback gets
 * handleInit(token, videoId, requestId), handleProgress(100, bytes per second) and
 * handleComplete(HTTP status, "上传成功"); on any failure handleInit(token, "", requestId) and
 * handleComplete(HTTP status or -1, error text). Callbacks run on the main thread. */
package com.letvcloud.sdk.gandalf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class LCUploader {
    private static final String UPLOAD_URL = "http://dev.api.example:8010/lecloud/upload";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LCUploader() {
    }

    public static LCUploader create(String userId, String secretKey) {
        return new LCUploader();
    }

    public void tryUpload(final String file, final String ip, final String token, final BlockCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, ip, token, callback);
            }
        }, "LCUploader").start();
    }

    private void upload(String path, String ip, final String token, final BlockCallback callback) {
        final String requestId = UUID.randomUUID().toString();
        int status = -1;
        String error;
        HttpURLConnection conn = null;
        try {
            File file = new File(path == null ? "" : path);
            if (!file.isFile()) {
                throw new java.io.FileNotFoundException("文件不存在: " + path);
            }
            String url = UPLOAD_URL + "?token=" + enc(token) + "&ip=" + enc(ip) + "&name=" + enc(file.getName());
            long begin = SystemClock.elapsedRealtime();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            status = conn.getResponseCode();
            if (status / 100 == 2) {
                final String videoId = new JSONObject(read(conn.getInputStream())).optString("videoId");
                if (videoId.length() > 0) {
                    long ms = Math.max(1, SystemClock.elapsedRealtime() - begin);
                    final double bytePerSec = file.length() * 1000.0 / ms;
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.handleInit(token, videoId, requestId);
                            callback.handleProgress(100, bytePerSec);
                            callback.handleComplete(code, "上传成功");
                        }
                    });
                    return;
                }
                error = "上传结果没有videoId";
            } else {
                error = "上传失败 HTTP " + status;
            }
        } catch (Exception e) {
            error = "上传失败: " + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final int code = status;
        final String desc = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.handleInit(token, "", requestId);
                callback.handleComplete(code, desc);
            }
        });
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
