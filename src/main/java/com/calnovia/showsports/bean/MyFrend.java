/*
 * Holds one entry of the user's friend list parsed from server JSON and orders friends by a
 * derived name. The JSON constructor reads the id from the "uid" key and the other data fields,
 * including state, from keys named like the fields; isattach, isselected and is_liveing are never
 * read from JSON and start false. fomatFromJson builds a list from an array. Because the class
 * also implements Comparator, any instance can be passed to a sort to order that list by
 * getFrendNmae under Chinese collation.
 */
package com.calnovia.showsports.bean;

import android.text.TextUtils;

import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.utils.StringUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFrend implements Serializable, Comparator<MyFrend> {
    private static final long serialVersionUID = 17556L;

    private String user_id;
    private String create_time;
    private String last_zhibo_time;
    private String last_zhibo_name;
    private int state;
    private double latitude;
    private double longitude;
    /**
     * Chinese collation rules order the names instead of raw char codes. All instances share one
     * Collator, which is not serializable and so is kept out of the serialized form.
     */
    static final Collator cmp = Collator.getInstance(Locale.CHINA);

    private String nick_name;
    private String avatar_large;
    private String avatar_small;
    private String remark;//备注

    private int gender;

    private boolean isattach;//是否关系紧密的 是否被添加
    private boolean isselected = false;//是否选中要添加
    private boolean is_liveing = false;//是否直播中

    public MyFrend() {
    }

    public MyFrend(JSONObject jobj) {
        // The key is "uid" here, whereas FrendBean reads the same field from "user_id", so the two
        // beans need different JSON shapes.
        user_id = JsonTools.getString(jobj, "uid");
        nick_name = JsonTools.getString(jobj, "nick_name");
        create_time = JsonTools.getString(jobj, "create_time");
        last_zhibo_time = JsonTools.getString(jobj, "last_zhibo_time");
        last_zhibo_name = JsonTools.getString(jobj, "last_zhibo_name");
        latitude = JsonTools.getDouble(jobj, "latitude");
        longitude = JsonTools.getDouble(jobj, "longitude");
        remark = JsonTools.getString(jobj, "remark");
        avatar_large = JsonTools.getString(jobj, "avatar_large");
        avatar_small = JsonTools.getString(jobj, "avatar_small");
        gender = JsonTools.getInt(jobj, "gender");
        state = JsonTools.getInt(jobj, "state");

    }

    /**
     * Picks the first non-empty of remark, nick_name and a fixed placeholder: remark "" with
     * nick_name "张三" gives "张三", and both empty gives the placeholder. Sorting goes through this
     * method, so a remark also overrides the nickname in the ordering.
     */
    public String getFrendNmae() {//好友用户名
        return TextUtils.isEmpty(remark) ? (TextUtils.isEmpty(nick_name) ? "未命名用户" : nick_name) : remark;
    }

    /**
     * Ignores the instance it is called on and compares only its two arguments, so any MyFrend can
     * act as the comparator. The collator result is clamped to -1, 0 or 1; the shared Collator is
     * invoked up to twice per call, and each invocation rebuilds both names through getFrendNmae.
     */
    @Override
    public int compare(MyFrend o1, MyFrend o2) {
        return cmp.compare(o1.getFrendNmae(), o2.getFrendNmae()) > 0 ? 1 : (cmp.compare(o1.getFrendNmae(), o2.getFrendNmae()) < 0 ? -1 : 0);
    }

    /**
     * Returns null, not an empty list, for a null or empty array, unlike LuboMovie.fomatFromJson,
     * so callers must null-check before sorting. An element whose get throws JSONException is
     * skipped.
     */
    public static ArrayList<MyFrend> fomatFromJson(JSONArray list) {
        ArrayList<MyFrend> results = null;
        if (list == null || list.length() < 1) {
            return results;
        }
        results = new ArrayList<MyFrend>();
        JSONObject jobj = null;
        for (int i = 0; i < list.length(); i++) {
            try {
                jobj = (JSONObject) list.get(i);
                results.add(new MyFrend(jobj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public boolean is_liveing() {
        return is_liveing;
    }

    public void setIs_liveing(boolean is_liveing) {
        this.is_liveing = is_liveing;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Formats the raw create_time through StringUtils; the stored string stays as received and is
     * still what getCreate_time returns.
     */
    public String getCreateFormatTime() {
        return StringUtils.getCreateTimeFormatDate(create_time);
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLast_zhibo_time() {
        return last_zhibo_time;
    }

    public void setLast_zhibo_time(String last_zhibo_time) {
        this.last_zhibo_time = last_zhibo_time;
    }

    public String getLast_zhibo_name() {
        return last_zhibo_name;
    }

    public void setLast_zhibo_name(String last_zhibo_name) {
        this.last_zhibo_name = last_zhibo_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isIsattach() {
        return isattach;
    }

    public void setIsattach(boolean isattach) {
        this.isattach = isattach;
    }

    /**
     * Selection flag changed only through setIsselected; it starts false from its initializer, and
     * the JSON constructor does not touch it.
     */
    public boolean isselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
