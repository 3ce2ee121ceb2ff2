/*
 * Holds one live broadcast entry: who broadcasts it, its room and activity ids, its play and
 * picture addresses, and a map position. Entries come from one of two sources. A server list goes
 * through fomatFromJson, which builds each entry with the JSON constructor. A push payload goes
 * through getFromPushObj, which fills only some fields and reads the play address from the key
 * liveUrl. The coordinates are kept as plain doubles, and getPoint turns them into a Baidu LatLng
 * on demand, so the serialized fields hold no map type.
 */
package com.calnovia.showsports.bean;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ZhiboMovie implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 14556L;
	
	private String userId;
	private String userAlias;
	private String videoPicAddress;
	private String playURL;
	private String activityId;
	private String roomId;
	private String userName;
	private String activityPicUrl;
	private double longitude;
	private double latitude;
	private String locationTime;
	private String braod_content;
	
	public String getBraod_content() {
		return braod_content;
	}
	public void setBraod_content(String braod_content) {
		this.braod_content = braod_content;
	}
	/**
	 * Builds a new point on each call, latitude first and longitude second, so a changed
	 * coordinate shows up in the next call.
	 */
	public LatLng getPoint() {
		return new LatLng(latitude, longitude);
	}
	/**
	 * Returns an empty, non-null list for a null or empty array. An element whose read throws
	 * JSONException is printed and skipped, so the result can be shorter than the input: if the
	 * second of three elements fails, two entries come back in input order.
	 */
	public static ArrayList<ZhiboMovie> fomatFromJson(JSONArray list)
	{
		ArrayList<ZhiboMovie> results;
		if (list == null || list.length() < 1) {
			results = new ArrayList<>();
		}else {
			results = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				try {
					JSONObject jobj = (JSONObject) list.get(i);
					results.add(new ZhiboMovie(jobj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}
	/**
	 * Reads each field from the key of the same name; braod_content and owenername are not read
	 * and stay null.
	 */
	public ZhiboMovie(JSONObject jobj)
	{

		this.userId = JsonTools.getString(jobj, "userId");
		this.userAlias = JsonTools.getString(jobj, "userAlias");
		this.videoPicAddress = JsonTools.getString(jobj, "videoPicAddress");
		this.playURL = JsonTools.getString(jobj, "playURL");
		this.activityId = JsonTools.getString(jobj, "activityId");
		this.roomId = JsonTools.getString(jobj, "roomId");
		this.userName = JsonTools.getString(jobj, "userName");
		this.activityPicUrl = JsonTools.getString(jobj, "activityPicUrl");
		
		this.longitude = JsonTools.getDouble(jobj, "longitude");
		this.latitude = JsonTools.getDouble(jobj, "latitude");
		this.locationTime = JsonTools.getString(jobj, "locationTime");
	}
	
	public ZhiboMovie()
	{
		
	}
	
	/**
	 * Unlike the JSON constructor, this leaves userAlias, videoPicAddress, locationTime and
	 * braod_content unset, and it maps the payload key liveUrl onto playURL.
	 */
	public static ZhiboMovie getFromPushObj(JSONObject obj)
	{
		LogUtil.e("通知生成直播视频==>"+obj.toString());
		ZhiboMovie movie = new ZhiboMovie();
		movie.setActivityId(JsonTools.getString(obj, "activityId"));
		movie.setRoomId(JsonTools.getString(obj, "roomId"));
		movie.setUserId(JsonTools.getString(obj, "userId"));
		movie.setUserName(JsonTools.getString(obj, "userName"));
		movie.setPlayURL(JsonTools.getString(obj, "liveUrl"));
		movie.setLatitude(JsonTools.getDouble(obj, "latitude"));
		movie.setLongitude(JsonTools.getDouble(obj, "longitude"));
		movie.setActivityPicUrl(JsonTools.getString(obj, "activityPicUrl"));
		return movie;
	}
	
	
	private String owenername;
	public String getOwenername() {
		return owenername;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserAlias() {
		// Returns an empty string whenever StringUtils.isNull reports the alias as missing, so
		// callers can display it without a null check.
		return StringUtils.isNull(userAlias)?"": userAlias;
	}
	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}
	public String getVideoPicAddress() {
		return videoPicAddress;
	}
	public void setVideoPicAddress(String videoPicAddress) {
		this.videoPicAddress = videoPicAddress;
	}
	public String getPlayURL() {
		return playURL;
	}
	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getActivityPicUrl() {
		return activityPicUrl;
	}

	public String getActivityPicUrlFormat() {
		return TextUtils.isEmpty(activityPicUrl) ? "http://" : activityPicUrl;
	}

	public void setActivityPicUrl(String activityPicUrl) {
		this.activityPicUrl = activityPicUrl;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getLocationTime() {
		return locationTime;
	}
	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}
	
}
