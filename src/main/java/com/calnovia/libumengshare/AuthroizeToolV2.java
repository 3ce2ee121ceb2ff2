/*
 * Runs a login flow for an Android app and makes authenticated HTTP calls, keeping the resulting
 * tokens in SharedPreferences. Each login method builds its own credential parameters and hands
 * them to sendAuthroize, which asks config.AuthroizeUrl for an authorization code; accessToken
 * then trades that code at config.accessTokenUrl, and saveToken stores the uid, token, lifetime,
 * refresh token and save time. Later calls go through getToken, which returns the cached token
 * while it is more than ten minutes from expiry and otherwise calls refreshToken. A separate
 * client-credentials token, cached in another preferences file, is used only for sending SMS
 * codes. Results reach the caller through callbacks, with "200" meaning success. init must run
 * before any method other than getInstance, because the others read the static context or config.
 */
package com.calnovia.libumengshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.nettool.NetTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 本类用于进行POI认证、混合认证
 * 第一步：调用getInstance()获得实例
 * 第二步：信息初始化，调用init(Context ctx,AuthShareConfig cfg)进行
 * 第三步：进行认证，调用authroizeUid(String type,String snsUid,String snsAccessToken,AuthroizeCallBack callback)
 * 第四步：认证状态查询，调用checkUserLogin()
 * 第五步：获得用户信息，调用getUserInfo()
 * 第六步：注销接口，调用logOut()
 */
public class AuthroizeToolV2 {
    /**
     * Lazily created single instance. All state lives in the static fields and in
     * SharedPreferences, so every instance would share the same tokens anyway.
     */
    private static AuthroizeToolV2 tool;
    /**
     * Used only to open the "authroize" and "authroize_tmp" preferences files, so it must be set
     * by init before any token method runs.
     */
    private static Context context;
    /**
     * Public and static, so any code can read or replace the endpoint URLs and client credentials
     * that every request below uses.
     */
    public static AuthShareConfig config;

    private AuthroizeToolV2() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. It does not
     * call init, so context and config stay null until init is called.
     */
    public static AuthroizeToolV2 getInstance() {
        if (tool == null) {
            tool = new AuthroizeToolV2();
        }
        return tool;
    }

    //配置信息
    public static void init(Context ctx, AuthShareConfig cfg) {
        // Replaces any earlier context and config. Tokens already saved stay in the preferences
        // files and are not reset by a new init.
        context = ctx;
        config = cfg;
    }

    //根据AccessToken进行带UID的请求
    public void sendByGet(final String url, final Map<String, String> params, final Callback.CommonCallback callback) {

        // The callback runs whatever status getToken reports. On failure accessToken and uid are
        // null, and HashMap stores those null values, so the request is still sent with them.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                // Writes into the caller's map, so params must be non-null and mutable, and the
                // caller sees these keys added after the call. The same uid goes under three
                // names.
                params.put("access_token", accessToken);
                params.put("uid", uid);
                params.put("userId", uid);
                params.put("myUserId", uid);
                new NetTool().sendByGet(url, params, callback);
            }
        });


    }

    //根据AccessToken进行带UID+"免认证"的POST请求
    public void sendByPostBj(final String url, final Map<String, String> params, final Callback.CommonCallback callback) {
        // Adds only userId and no access_token, so the server gets the user's identity without the
        // token.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                params.put("userId", uid);
                new NetTool().sendByPost(url, params, callback);
            }
        });
    }

    //根据AccessToken进行带UID+"免认证"的GET请求
    public void sendByGetBj(final String url, final Map<String, String> params, final Callback.CommonCallback callback) {
        // Works the same way as sendByPostBj, but sends the request with GET through NetTool.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                params.put("userId", uid);
                new NetTool().sendByGet(url, params, callback);
            }
        });
    }

    //根据AccessToken进行带UID的POST请求
    public void sendByPost(final String url, final Map<String, String> params, final Callback.CommonCallback callback) {
        // POST counterpart of sendByGet, with the same four keys added to the caller's map.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status, String msg, String accessToken, String uid) {
                params.put("access_token", accessToken);
                params.put("uid", uid);
                params.put("userId", uid);
                params.put("myUserId", uid);
                new NetTool().sendByPost(url, params, callback);
            }
        });
    }

    /**
     * 密码登陆,id为账号，名称请自己起
     *
     * @param username 用户名
     * @param password 密码
     * @param callback 登录情况返回
     */
    public void authroizePwd(String username, String password, AuthroizeCallBack callback) {
        // Only these three keys are built here. sendAuthroize adds the client fields around them
        // before the code request is sent.
        Map<String, String> params = new HashMap<>();
        params.put("auth_type", "pwd");
        params.put("username", username);
        params.put("password", password);
        sendAuthroize(params, callback);
    }


    /**
     * 手机号码登录
     *
     * @param phone    手机号
     * @param code     验证码
     * @param zone     区号
     * @param callback 登录情况返回
     */
    public void authroizePhone(String phone, String code, final String zone, final AuthroizeCallBack callback) {
        // The zone is sent as phone_zone next to the phone number and the verification code.
        Map<String, String> params = new HashMap<>();
        params.put("auth_type", "phone");
        params.put("phone_zone", zone);
        params.put("phone", phone);
        params.put("code", code);
        sendAuthroize(params, callback);
    }


    /**
     * 三方用户uid方式登陆
     * @param type 认证方式-sina:微博 qq:腾讯qq wx:微信
     * @param snsUid 第三方账号的UID
     * @param snsAccessToken 第三方AccessToken
     * @param callback 登录情况返回
     */
    public void authroizeUid(final String type,final String snsUid,final String snsAccessToken, AuthroizeCallBack callback){

        // The third-party uid and token are sent under the plain keys uid and access_token, and
        // auth_type names the provider.
        Map<String,String> params=new HashMap<>();
        params.put("auth_type", type);
        params.put("uid", snsUid);
        params.put("access_token",snsAccessToken);
        sendAuthroize(params,callback);
    }


    /**
     * POI免密码登录
     *
     * @param callback 登录情况返回
     */
    public void authroizeTmp(AuthroizeCallBack callback) {
        // Needs no user credentials. Besides auth_type it sends only config.clientSecret, so
        // config must be set before this call.
        Map<String, String> params = new HashMap<>();
        params.put("auth_type", "tmp");
        params.put("client_secret", config.clientSecret);
        sendAuthroize(params, callback);
    }


    /**
     * First step of every login: it requests an authorization code and, if that succeeds, chains
     * to accessToken. The callback gets "803" with the server's error text when the server
     * refuses, and "400" on a transport error.
     */
    private void sendAuthroize(Map<String, String> params, final AuthroizeCallBack callback) {


        // Fixed request fields go in first. The loop below copies the caller's entries over them,
        // so a key such as response_type in params would replace the default.
        Map<String, String> paramsFinal = new HashMap<>();
        paramsFinal.put("client_id", config.clientId);
        paramsFinal.put("response_type", "code");
        paramsFinal.put("state", "3");
        paramsFinal.put("display", "sdk");
        // A fresh millisecond timestamp is added to each request. The token requests below do the
        // same.
        paramsFinal.put("timestamp", "" + System.currentTimeMillis());

        // A null params map sends only the fixed fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Logs only the key names, with the values masked.
                Log.d("Autho", entry.getKey() + "=>***");
                paramsFinal.put(entry.getKey(), entry.getValue());
            }

        }

        NetTool netTool = new NetTool();
        // Sent as GET, so the credentials travel as query parameters to config.AuthroizeUrl.
        netTool.sendByGet(config.AuthroizeUrl, paramsFinal, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("Author", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);

                String status = JsonTools.getString(jobj, "server_status");

                // Success is decided by the server_status field of the JSON body, not by the HTTP
                // status alone.
                if ("200".equals(status)) {
                    String code = JsonTools.getString(jobj, "code");
                    //请求AccessToken
                    accessToken(code, callback);
                } else {
                    // Uses error_description, and falls back to server_error when that one is
                    // empty.
                    String error = JsonTools.getString(jobj, "error_description");
                    if (TextUtils.isEmpty(error)) {
                        error = JsonTools.getString(jobj, "server_error");
                    }
                    // "803" means the server refused to issue an authorization code.
                    callback.onAuthroizeBack("803", error, null, null);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A transport or callback failure is reported as "400", the same code the other
                // token requests use for network errors.
                callback.onAuthroizeBack("400", "认证失败", null, null);
            }
        });

    }

    /**
     * Second login step: exchanges the one-time code for tokens at config.accessTokenUrl and
     * persists them before calling back. Reports "900" when the server refuses and "400" on a
     * network error.
     */
    private void accessToken(String code, final AuthroizeCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", config.clientId);
        params.put("client_secret", config.clientSecret);
        // Standard authorization_code grant: the code is sent together with the client id and
        // secret.
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("timestamp", "" + System.currentTimeMillis());

        NetTool netTool = new NetTool();
        netTool.sendByGet(config.accessTokenUrl, params, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("Autho", "token response received");

                JSONObject jobj = JsonTools.getJSONObject(result);

                String status = JsonTools.getString(jobj, "server_status");

                // Only on a "200" server_status are the tokens read and saved. Otherwise nothing
                // stored changes.
                if ("200".equals(status)) {
                    String access_token = JsonTools.getString(jobj, "access_token");
                    // Stored as a long, and getToken later compares it with elapsed seconds, so
                    // the value is treated as a lifetime in seconds.
                    int expires_in = JsonTools.getInt(jobj, "expires_in");
                    String uid = JsonTools.getString(jobj, "uid");
                    String refresh_token = JsonTools.getString(jobj, "refresh_token");
                    //保存到本地
                    saveToken(uid, access_token, expires_in, refresh_token);

                    // Saving comes first, so a getToken call made inside this callback already
                    // sees the new token.
                    callback.onAuthroizeBack("200", "认证成功", access_token, uid);

                } else {
                    // Leaves the existing stored login untouched.
                    callback.onAuthroizeBack("900", "认证失败", null, null);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                callback.onAuthroizeBack("400", "认证失败", null, null);
            }
        });

    }


    //获得AccessToken方法，参数为回调
    public void refreshToken(final AuthroizeCallBack callback) {

        // The refresh token is read once here and captured for the success handler, which saves it
        // again because the response's refresh token is not read.
        final String refresh_token_current = getRefreshToken();
        Log.d("Autho", "refreshToken present: " + !TextUtils.isEmpty(refresh_token_current));
        // An empty value means no login was ever saved or logOut cleared it. The callback gets
        // "802" and no request is made.
        if (TextUtils.isEmpty(refresh_token_current)) {
            //无登录信息，需重新认证
            callback.onAuthroizeBack("802", "无登录信息", null, null);
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("client_id", config.clientId);
            params.put("client_secret", config.clientSecret);
            params.put("grant_type", "refresh_token");
            params.put("timestamp", "" + System.currentTimeMillis());
            //refresh_token
            params.put("refresh_token", getRefreshToken());

            NetTool netTool = new NetTool();
            netTool.sendByGet(config.accessTokenUrl, params, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.d("Autho", "token response received");

                    JSONObject jobj = JsonTools.getJSONObject(result);

                    String status = JsonTools.getString(jobj, "server_status");

                    if ("200".equals(status)) {
                        String access_token = JsonTools.getString(jobj, "access_token");
                        int expires_in = JsonTools.getInt(jobj, "expires_in");

                        // The refresh response's uid is not read. The uid from the last full login
                        // is reused and saved back unchanged.
                        SharedPreferences sh = context.getSharedPreferences("authroize", Context.MODE_PRIVATE);
                        String uid = sh.getString("uid", "");

                        // Replaces token, lifetime and save time, so getToken measures the new
                        // lifetime from now.
                        saveToken(uid, access_token, expires_in, refresh_token_current);
                        callback.onAuthroizeBack("200", "认证成功", access_token, uid);

                    } else {
                        //登陆信息已过期，需重新认证
                        callback.onAuthroizeBack("801", "refreshToken已过期", null, null);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    callback.onAuthroizeBack("400", "认证失败", null, null);
                }
            });


        }
    }

    /**
     * Returns "" when nothing is stored. checkUserLogin and refreshToken treat that empty string
     * as "not logged in".
     */
    private String getRefreshToken() {
        SharedPreferences sh = context.getSharedPreferences("authroize", Context.MODE_PRIVATE);
        return sh.getString("refreshToken", "");
    }

    /**
     * Records the current time next to the lifetime so getToken can compute the token's age. All
     * five keys are written in one editor.
     */
    private void saveToken(String uid, String token, long expiresIn, String refreshToken) {
        SharedPreferences sh = context.getSharedPreferences("authroize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("uid", uid);
        editor.putString("token", token);
        editor.putLong("expiresIn", expiresIn);
        editor.putString("refreshToken", refreshToken);
        editor.putLong("time", System.currentTimeMillis());
        // commit writes synchronously, so the values can be read as soon as this returns.
        editor.commit();

    }


    //返回获得AccessToken，参数为回调
    public void getToken(AuthroizeCallBack callback) {
        // Decides between the cached token and a refresh. It may call back synchronously on the
        // caller's thread or later from a network callback.
        SharedPreferences sh = context.getSharedPreferences("authroize", Context.MODE_PRIVATE);
        long currtentTime = System.currentTimeMillis();
        // Age in seconds since the last save. With no saved time the default is one hour before
        // the epoch, so the age is huge and a refresh is forced.
        long timeDelta = (currtentTime - sh.getLong("time", -3600 * 1000)) / 1000;
        // Ten-minute safety margin. For example, with expiresIn 7200 saved at time T, a call at
        // T+6500 s gives 6500 < 6600 and returns the cache, while T+6700 s triggers a refresh.
        long expiresIn = sh.getLong("expiresIn", 3600) - 600;
        String accessToken = sh.getString("token", "");
        String uid = sh.getString("uid", "");
        // After logOut, expiresIn is 0, so the limit is -600; no age is below it, and refreshToken
        // then reports "802".
        if (timeDelta < expiresIn) {
            callback.onAuthroizeBack("200", "认证成功", accessToken, uid);
        } else {
            // The caller's callback is passed on, so it receives the refresh outcome directly,
            // with codes 200, 801, 802 or 400.
            refreshToken(callback);
        }
    }

    /**
     * 用户登陆状态（有且无）查询
     *
     * @return boolean true:有登陆信息；false:无登陆信息
     */
    public boolean checkUserLogin() {
        // Checks only that a refresh token is stored locally. It does not check whether the access
        // token has expired or whether the server would still accept the refresh token.
        String refresh_token_current = getRefreshToken();
        if (TextUtils.isEmpty(refresh_token_current)) return false;
        return true;
    }


    /**
     * 注销，所有状态值置空
     *
     * @return false:注销失败，true:注销成功
     */
    public boolean logOut() {

        // Keeps the keys but empties them, which puts getToken on the refresh path and makes
        // refreshToken and checkUserLogin report no login.
        SharedPreferences sh = context.getSharedPreferences("authroize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("uid", "");
        editor.putString("token", "");
        // A zero lifetime makes the cached token count as expired at once, whatever time is
        // stored.
        editor.putLong("expiresIn", 0);
        editor.putString("refreshToken", "");
        // The time is updated too, but with a zero lifetime the check in getToken fails anyway.
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();


        return true;
    }

    /**
     * 获得用户信息
     *
     * @param callback 回调接口方法（带ret code and ret data）
     */
    public void getUserInfo(final UserInfoBack callback) {
        // Any non-"200" token result, whether no login, an expired refresh token or a network
        // error, ends with onUserInfoBack(null) and no user-info request.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status_callback, String msg, String accessToken, String uid) {
                if (!"200".equals(status_callback)) {
                    //认证失败-用户无登陆信息
                    callback.onUserInfoBack(null);
                } else {
                    //认证成功
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    params.put("uid", uid);
                    params.put("timestamp", "" + System.currentTimeMillis());

                    NetTool netTool = new NetTool();
                    netTool.sendByGet(config.UserInfoUrl, params, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Log.d("Autho", "" + result);
                            JSONObject jobj = JsonTools.getJSONObject(result);

                            String status = JsonTools.getString(jobj, "server_status");
                            // On success the whole raw JSON string is passed through. The caller
                            // parses it.
                            if ("200".equals(status)) {
                                callback.onUserInfoBack(result);
                            } else {
                                // On a server refusal the callback gets the error text instead of
                                // JSON. A caller can only tell the two apart by parsing the
                                // string, and null means a token or network failure.
                                String error = JsonTools.getString(jobj, "error_description");
                                if (TextUtils.isEmpty(error)) {
                                    error = JsonTools.getString(jobj, "server_error");
                                }
                                callback.onUserInfoBack(error);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            // A network failure gives null, the same value as a missing login.
                            callback.onUserInfoBack(null);
                        }
                    });

                }
            }
        });
    }

    /**
     * 编辑用户信息
     * @param callback 结果回调
     * @param password 密码
     * @param nick_name 昵称
     * @param email 邮箱
     * @param gender 性别 m/f
     * @param avatar_large 头像的大图
     * @param avatar_small 头像的小图
     * @param address 地址信息
     */
    public void  editUserInfo(final UserInfoBack callback, final String password, final String nick_name,
                              final String email, final String gender, final String avatar_large,
                              final String avatar_small, final String address){
        // Sends only the fields the caller filled in: a null or empty argument leaves that field
        // out, so it cannot be used to clear a value on the server.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status_callback, String msg, String accessToken, String uid) {
                Log.d("Autho", "editUserInfo getToken:" + status_callback);
                if (!"200".equals(status_callback)) {
                    //认证失败-用户无登陆信息
                    callback.onUserInfoBack(null);
                } else {
                    //认证成功
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    params.put("uid", uid);
                    params.put("timestamp", "" + System.currentTimeMillis());
                    // The address argument is sent under the key address_normal.
                    if(!TextUtils.isEmpty(password)) params.put("password",password);
                    if(!TextUtils.isEmpty(nick_name)) params.put("nick_name",nick_name);
                    if(!TextUtils.isEmpty(email)) params.put("email",email);
                    if(!TextUtils.isEmpty(gender)) params.put("gender",gender);
                    if(!TextUtils.isEmpty(avatar_large)) params.put("avatar_large",avatar_large);
                    if(!TextUtils.isEmpty(avatar_small)) params.put("avatar_small",avatar_small);
                    if(!TextUtils.isEmpty(address)) params.put("address_normal",address);



                    //拼接请求参数用于日志输出
                    String logString="";
                    // Builds a query-like string for the log only. HashMap order is not fixed, and
                    // the string ends with "&"; for example, only nick_name "a" could log
                    // access_token=***&uid=…&timestamp=…&nick_name=a&.
                    if(params!=null && params.size()>0){
                        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                        while(iter.hasNext()){
                            Map.Entry<String, String> entry = iter.next();
                            String key=entry.getKey();
                            //敏感值不输出到日志
                            String val=("password".equals(key) || "access_token".equals(key)) ? "***" : entry.getValue();
                            // password and access_token are written as *** and all other values
                            // are logged as sent.
                            logString+=key;
                            logString+="=";
                            logString+=val;
                            logString+="&";
                        }
                    }

                    // The real request is built by NetTool from params. This string is not sent.
                    Log.d("Autho", "editUserInfo send:" + config.EditUserInfoUrl+"?"+logString);

                    NetTool netTool = new NetTool();
                    netTool.sendByGet(config.EditUserInfoUrl, params, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Log.d("Autho", "" + result);
                            JSONObject jobj = JsonTools.getJSONObject(result);

                            String status = JsonTools.getString(jobj, "server_status");
                            // Unlike getUserInfo, a server refusal here gives null rather than an
                            // error message, so null covers every failure.
                            if ("200".equals(status)) {
                                callback.onUserInfoBack(result);
                            } else {

                                callback.onUserInfoBack(null);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            callback.onUserInfoBack(null);
                        }
                    });

                }
            }
        });
    }

    /**
     * 绑定手机号
     * @param phone 手机号
     * @param phoneZone 区号
     * @param code 验证码
     * @param callback 返回回调接口
     */
    public void bindPhone(final String phone, final String phoneZone, final String code, final BindCallBack callback) {

        // Binds a phone number to the logged-in account. It reports true only when the server
        // returns both server_status "200" and status "1", and false for a token failure, a
        // refusal or a network error.
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status_callback, String msg, String accessToken, String uid) {
                if (!"200".equals(status_callback)) {
                    //认证失败-用户无登陆信息
                    callback.onBindBack(false);
                } else {
                    //认证成功
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    params.put("uid", uid);
                    params.put("phone_zone", phoneZone);
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("timestamp", "" + System.currentTimeMillis());

                    NetTool netTool = new NetTool();
                    netTool.sendByGet(config.bindUrlPhone, params, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Log.d("Autho", "" + result);
                            JSONObject jobj = JsonTools.getJSONObject(result);

                            String status = JsonTools.getString(jobj, "server_status");
                            String status_s = JsonTools.getString(jobj, "status");
                            // Both fields must match. A "200" server_status with any other status
                            // value counts as a failed bind.
                            if ("200".equals(status) && "1".equals(status_s)) {
                                callback.onBindBack(true);
                            } else {
                                callback.onBindBack(false);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            callback.onBindBack(false);
                        }
                    });

                }
            }
        });


    }


    /**
     * 绑定*账号
     *
     * @param type       xl/qq/wx
     * @param uid_3rd    三方uid
     * @param token_3rd  三方token
     * @param callback   返回回调接口
     */
    public void bind3rdAccountRequest(final String type, final String uid_3rd, final String token_3rd, final BindCallBack callback) {
        Log.v("yk", "bind3rdAccountRequest");

        // As with bindPhone, the bind request is sent only after getToken reports "200".
        getToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status_callback, String msg, String accessToken, String uid) {

                Log.v("yk", "getToken" + status_callback);

                if (!"200".equals(status_callback)) {
                    //认证失败-用户无登陆信息
                    callback.onBindBack(false);
                } else {
                    // The SINA URL is the default, so any type other than "qq" or "wx", including
                    // "xl", uses config.bindUrlSINA.
                    String url = config.bindUrlSINA;

                    if ("xl".equals(type)) {
                        url = config.bindUrlSINA;
                    } else if ("qq".equals(type)) {
                        url =  config.bindUrlQQ;
                    } else if ("wx".equals(type)) {
                        url =  config.bindUrlWX;
                    }


                    //认证成功
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    params.put("uid", uid);
                    // Key names are built from the type. For example, type "qq" sends qq_uid and
                    // qq_access_token, while the app's own token and uid go under the plain keys.
                    params.put(type + "_uid", uid_3rd);
                    params.put(type + "_access_token", token_3rd);
                    params.put("timestamp", "" + System.currentTimeMillis());

                    Log.v("yk", "access_token:***");
                    Log.v("yk", "uid:" + uid);
                    Log.v("yk", type + "_uid:" + uid_3rd);
                    Log.v("yk", type + "_access_token:***");


                    NetTool netTool = new NetTool();
                    // The request runs asynchronously, so the "send" log line below is written
                    // before any response arrives.
                    netTool.sendByGet(url, params, new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Log.d("Autho", "" + result);
                            JSONObject jobj = JsonTools.getJSONObject(result);

                            String status = JsonTools.getString(jobj, "server_status");
                            String status_s = JsonTools.getString(jobj, "status");
                            if ("200".equals(status) && "1".equals(status_s)) {
                                callback.onBindBack(true);
                            } else {
                                callback.onBindBack(false);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            callback.onBindBack(false);
                        }
                    });


                    Log.v("yk", "send " + url);
                }
            }
        });
    }


    /**
     * Sending a code needs no user login: it first gets a client-credentials token through
     * getTempToken, then calls sendSMSrequest, and it reports false if no token was obtained.
     */
    public void sendSMS(final String phoneZone, final String phone, final SendMSGCallBack sendMSGCallBack) {
        getTempToken(new AuthroizeCallBack() {
            @Override
            public void onAuthroizeBack(String status_callback, String msg, String accessToken, String uid) {
                if ("200".equals(status_callback)) {
                    sendSMSrequest(phoneZone, phone, accessToken, sendMSGCallBack);
                } else {
                    sendMSGCallBack.onSendMsgBack(false);
                }
            }
        });
    }

    /**
     * Works like getToken, with the same ten-minute margin and the same no-saved-time default, but
     * uses the separate "authroize_tmp" file and fetches a new token by client_credentials grant
     * instead of a refresh token. The uid passed to the callback is always "" or null.
     */
    public void getTempToken(final AuthroizeCallBack callback) {

        SharedPreferences sh = context.getSharedPreferences("authroize_tmp", Context.MODE_PRIVATE);
        long currtentTime = System.currentTimeMillis();
        // Same age calculation as in getToken. For example, a token saved 3000 s ago with
        // expiresIn 3600 gives 3000 < 3000, which is false, so a new token is requested.
        long timeDelta = (currtentTime - sh.getLong("time", -3600 * 1000)) / 1000;
        long expiresIn = sh.getLong("expiresIn", 3600) - 600;
        String accessToken = sh.getString("token", "");
        if (timeDelta < expiresIn) {
            callback.onAuthroizeBack("200", "", accessToken, "");
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("client_id", config.clientId);
            params.put("client_secret", config.clientSecret);
            params.put("grant_type", "client_credentials");
            params.put("timestamp", "" + System.currentTimeMillis());

            NetTool netTool = new NetTool();
            netTool.sendByGet(config.accessTokenUrl, params, new BaseCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.d("Autho", "token response received");

                    JSONObject jobj = JsonTools.getJSONObject(result);

                    String status = JsonTools.getString(jobj, "server_status");
                    // Stays "" unless the server reports "200", so a refused request stores an
                    // empty token.
                    String access_token = "";
                    if ("200".equals(status)) {
                        access_token = JsonTools.getString(jobj, "access_token");
                    }
                    // Read and saved whatever the status is, so the next getTempToken call decides
                    // from this value whether to retry.
                    int expires_in = JsonTools.getInt(jobj, "expires_in");

                    // The server's status is passed on as is, so sendSMS continues only on "200".
                    saveTempToken(access_token,expires_in);
                    callback.onAuthroizeBack(status, "", access_token, "");

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.v("yk", "onFailure " + ex);
                    callback.onAuthroizeBack("400", "认证失败", null, null);
                }
            });


            Log.v("yk", "send " + config.accessTokenUrl);
        }
    }

    /**
     * Writes the same token, expiresIn and time keys as saveToken, but in "authroize_tmp", so the
     * user login and the SMS token never overwrite each other.
     */
    private void saveTempToken(String token, long expiresIn) {

        SharedPreferences sh = context.getSharedPreferences("authroize_tmp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("token", token);
        editor.putLong("expiresIn", expiresIn);
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();

    }


    /**
     * Asks config.smsUrl to send a verification code, using the client-credentials token from
     * getTempToken. The result is reported as a boolean through sendMSGCallBack.
     */
    private void sendSMSrequest(String phoneZone, String phone, String access_token, final SendMSGCallBack sendMSGCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("phone_zone", phoneZone);
        params.put("phone", phone);
        params.put("timestamp", "" + System.currentTimeMillis());

        NetTool netTool = new NetTool();
        netTool.sendByGet(config.smsUrl, params, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("Autho", "" + result);
                JSONObject jobj = JsonTools.getJSONObject(result);

                String status = JsonTools.getString(jobj, "server_status");
                String status_back = JsonTools.getString(jobj, "status");
                // As with the bind calls, both server_status "200" and status "1" are needed.
                // Anything else reports false.
                if ("200".equals(status) && "1".equals(status_back)) {
                    Log.v("yk", "sendSMSrequest OK ");
                    sendMSGCallBack.onSendMsgBack(true);
                } else {
                    Log.v("yk", "sendSMSrequest FAIL ");
                    sendMSGCallBack.onSendMsgBack(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                sendMSGCallBack.onSendMsgBack(false);
            }
        });


        Log.v("yk", "send access_token***");
        Log.v("yk", "send " + config.smsUrl);
    }


    /**
     * 认证结果返回回调接口，如登陆后的操作
     */
    public interface AuthroizeCallBack {
        /**
         * status is "200" on success; the failure codes are "400", "801", "802", "803" and "900".
         * accessToken and uid are null on every failure except getTempToken's server refusal,
         * which passes "" for both.
         */
        void onAuthroizeBack(String status, String msg, String accessToken, String uid);
    }

    /**
     * 获得用户信息的接口返回回调
     */
    public interface UserInfoBack {
        /**
         * Gets the raw response JSON on success. On failure it gets null, or for getUserInfo an
         * error message string.
         */
        void onUserInfoBack(String userInfo);
    }

    /**
     * Reports the result of bindPhone or bind3rdAccountRequest as a single boolean, with no error
     * details.
     */
    public interface BindCallBack {
        void onBindBack(boolean isSuccess);
    }

    /**
     * Reports whether the SMS code request succeeded. Token failures and server refusals both come
     * back as false.
     */
    public interface SendMSGCallBack {
        void onSendMsgBack(boolean isSuccess);
    }

}
