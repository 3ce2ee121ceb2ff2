/*
 * Holds one friend record parsed from a server JSON object, with profile fields, last broadcast
 * details, location and two UI flags. The JSON constructor fills every data field from a key of
 * the same name. fomatFromJson runs that constructor over each element of an array to build a
 * list. isattach is never read from JSON and isselected is forced to false, so callers change both
 * only through their setters.
 */
package com.calnovia.showsports.bean;

import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrendBean implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 17556L;

    private String user_id;
    private String create_time;
    private String last_zhibo_time;
    private String last_zhibo_name;
    private double latitude;
    private double longitude;

    private String nick_name;
    private String avatar_large;
    private String avatar_small;
    private String remark;//备注

    private int gender;
    private boolean isattach;//是否关系紧密的 是否被添加
    private boolean isselected = false;//是否选中要添加

    public FrendBean() {
    }

    /**
     * Every key goes through JsonTools, so the value a missing or mistyped key produces is decided
     * by that helper, not here; isattach keeps its default false.
     */
    public FrendBean(JSONObject jobj) {
        user_id = JsonTools.getString(jobj,"user_id");
        nick_name = JsonTools.getString(jobj,"nick_name");
        create_time = JsonTools.getString(jobj,"create_time");
        last_zhibo_time = JsonTools.getString(jobj,"last_zhibo_time");
        last_zhibo_name = JsonTools.getString(jobj,"last_zhibo_name");
        latitude = JsonTools.getDouble(jobj,"latitude");
        longitude = JsonTools.getDouble(jobj,"longitude");
        remark = JsonTools.getString(jobj,"remark");
        avatar_large = JsonTools.getString(jobj,"avatar_large");
        avatar_small = JsonTools.getString(jobj,"avatar_small");
        gender = JsonTools.getInt(jobj,"gender");
        // Reset explicitly so a freshly parsed friend always starts unselected, whatever the field
        // initializer says.
        isselected = false;
    }

    /**
     * Returns null, not an empty list, when the array is null or has no elements, so callers must
     * null-check; otherwise it returns one bean per element in array order.
     */
    public static ArrayList<FrendBean> fomatFromJson( JSONArray list) {
        ArrayList<FrendBean> results = null;
        if (list == null || list.length() < 1) {
            return results;
        }
        results = new ArrayList<>();
        JSONObject jobj = null;
        for (int i = 0; i < list.length(); i++) {
            // A JSONException from list.get is caught per element, so that element is skipped and
            // the rest are still parsed; an array of three whose second get fails yields a list of
            // two.
            try {
                jobj = (JSONObject) list.get(i);
                results.add(new FrendBean(jobj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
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

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Passes the raw create_time string to StringUtils for formatting; the stored value is left
     * unchanged, and getCreate_time still returns it as received.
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

    public boolean isselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
