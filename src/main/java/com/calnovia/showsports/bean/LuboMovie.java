/*
 * Models one video item from one of two sources: a locally recorded file listed in the device
 * database, or a server JSON record that is a live broadcast, a broadcast replay or a recorded
 * video. Local items are built by the three-argument constructor, which sets isLocalMovie. Server
 * items go through the JSON constructor, which branches on videoType and, for a live entry, also
 * builds a ZhiboMovie carrying the stream data. fomatFromDB and searchFromDB read every LocalMovie
 * from LocalMovieDbUtils and wrap each one that has a file path, while fomatFromJson wraps each
 * array element and can drop live entries.
 */
package com.calnovia.showsports.bean;

import android.text.TextUtils;

import com.calnovia.nettool.JsonTools;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class LuboMovie implements Serializable {
    private static final long serialVersionUID = 14556L;
    private int id;
    private String filepath;//本地视频地址
    private String picpath;//本地封面地址
    private int lasttime;//本地视频时长
    private boolean isSelected = false;
    /**
     * True only for items from the file-path constructor or after setLocalMovie(true); the JSON
     * constructor leaves it false.
     */
    private boolean isLocalMovie = false;

    /**
     * Values compared against videoType; only TYPE_ZHIBOING changes how the JSON constructor
     * parses, and any other value, 2, 3 or anything else, takes the same non-live branch.
     */
    public static final int TYPE_ZHIBOING = 1 ;
    public static final int TYPE_ZHIBOED = 2 ;
    public static final int TYPE_LUBOED = 3 ;

    /**
     * playURL (key "playURL") is filled only for non-live items, while playUrl below (key
     * "playUrl") is filled for every JSON item; the two differ only in letter case and are
     * separate fields.
     */
    private String playURL;
    private long videoCreateTime;

    private String videoPicURL;

    private String videoId3rd;//第三方视频ID
    private String videoUnique3rd;
    private String videoName;
    private String videoDesc;
    private String videoSize;
    private int videoTotalTime;//视频时长，单位秒
    private String downloadURL;
    private String ownerUserId;
    private String ownerUserAlias;

    private String videoId;

    /**
     * 视频类型
     * 1 直播,
     * 2 直播回放,
     * 3 录播
     */
    private int videoType;
    /**
     * 运动比赛ID
     */
    private String activityId;
    /**
     * 播放地址
     */
    private String playUrl;
    /**
     * Set only by the JSON constructor when videoType is TYPE_ZHIBOING; it is null for local
     * items, replays and recordings, so callers of getZhiboMovie must check for null.
     */
    ZhiboMovie zhiboMovie;
    private String picUrl;
    private String userId;
    private String userName;
    private String roomId;
    private double longitude;
    private double latitude;
    private String userAlias;
    private long locationTime;

    public ZhiboMovie getZhiboMovie() {
        return zhiboMovie;
    }

    public LuboMovie() {
    }

    public LuboMovie(String filepath, String picpath, int lasttime) {
        this.filepath = filepath;
        this.picpath = picpath;
        this.lasttime = lasttime;
        this.isLocalMovie = true;
    }

    /**
     * The fields read before the branch are read for every item regardless of type; the branch
     * then decides whether they are copied into a ZhiboMovie or whether the replay and recording
     * fields are read as well.
     */
    public LuboMovie(JSONObject jobj) {
        videoType = JsonTools.getInt(jobj, "videoType");
        activityId = JsonTools.getString(jobj, "activityId");
        playUrl = JsonTools.getString(jobj, "playUrl");
        picUrl = JsonTools.getString(jobj, "picUrl");
        userId = JsonTools.getString(jobj, "userId");
        userName = JsonTools.getString(jobj, "userName");
        roomId = JsonTools.getString(jobj, "roomId");
        longitude = JsonTools.getDouble(jobj, "longitude");
        latitude = JsonTools.getDouble(jobj, "latitude");
        userAlias = JsonTools.getString(jobj, "userAlias");
        locationTime = JsonTools.getLong(jobj, "locationTime");
        if (videoType == TYPE_ZHIBOING) {//直播视频
            // The live branch copies the shared fields into the ZhiboMovie, using picUrl for both
            // its activity picture and its video picture.
            zhiboMovie = new ZhiboMovie();
            zhiboMovie.setPlayURL(playUrl);
            zhiboMovie.setUserId(userId);
            zhiboMovie.setActivityId(activityId);
            zhiboMovie.setUserName(userName);
            zhiboMovie.setUserAlias(userAlias);
            zhiboMovie.setLatitude(latitude);
            zhiboMovie.setLongitude(longitude);
            zhiboMovie.setActivityPicUrl(picUrl);
            zhiboMovie.setVideoPicAddress(picUrl);
            zhiboMovie.setRoomId(roomId);
            // locationTime is a long here but ZhiboMovie takes a string, so it is turned into
            // decimal text, e.g. 42 becomes "42".
            zhiboMovie.setLocationTime(locationTime + "");
            LogUtil.e("初始化了直播视频==>" + playUrl);
            LogUtil.e("初始化了直播视频==>" + picUrl);
            LogUtil.e("初始化了直播视频==>" + latitude);
        } else {//其他直播录播视频
            // Owner, id, name, size, download, play and creation fields are read only in this
            // branch, so for a live item they keep their default null or zero.
            ownerUserId = JsonTools.getString(jobj, "ownerUserId");
            ownerUserAlias = JsonTools.getString(jobj, "ownerUserAlias");
            videoId = JsonTools.getString(jobj, "videoId");
            videoId3rd = JsonTools.getString(jobj, "videoId3rd");
            videoUnique3rd = JsonTools.getString(jobj, "videoUnique3rd");
            videoName = JsonTools.getString(jobj, "videoName");
            videoDesc = JsonTools.getString(jobj, "videoDesc");
            videoSize = JsonTools.getString(jobj, "videoSize");
            videoTotalTime = JsonTools.getInt(jobj, "videoTotalTime");

            downloadURL = JsonTools.getString(jobj, "downloadURL");
            playURL = JsonTools.getString(jobj, "playURL");
            videoCreateTime = JsonTools.getLong(jobj, "videoCreateTime");
            videoPicURL = JsonTools.getString(jobj, "videoPicURL");
        }
    }

    public String getPicpath() {
        return picpath;
    }

    /**
     * Derives a name from the cover path, not the video path: the text between the last '/' and
     * the last '.', so "/sdcard/rec/run01.jpg" gives "run01". A null or empty picpath gives the
     * fixed placeholder instead.
     */
    public String getLocalName() {
        return TextUtils.isEmpty(picpath) ? "未命名视频" : picpath.substring(picpath.lastIndexOf("/") + 1, picpath.lastIndexOf("."));
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLocalMovie() {
        return isLocalMovie;
    }

    public void setLocalMovie(boolean localMovie) {
        isLocalMovie = localMovie;
    }

    /**
     * Returns lasttime passed through Utils.formatTime rather than the raw int; setLasttime takes
     * the raw value.
     */
    public String getLasttime() {
        return Utils.formatTime(lasttime);
    }

    /**
     * Always returns a list, empty when the database yields null or no rows, unlike
     * FrendBean.fomatFromJson which returns null. Rows with an empty file path are skipped, so the
     * result can be shorter than the table, and the database id is not copied into the bean.
     */
    public static ArrayList<LuboMovie> fomatFromDB() {
        List<LocalMovie> localmovies = LocalMovieDbUtils.getInstance().getAllMovie();
        LogUtil.e("数据库本地视频大小==>" + (localmovies == null ? 0 : localmovies.size()));
        ArrayList<LuboMovie> results = null;
        if (localmovies == null || localmovies.size() < 1) {
            return new ArrayList<>();
        }
        results = new ArrayList<>();
        for (int i = 0; i < localmovies.size(); i++) {
            if (!TextUtils.isEmpty(localmovies.get(i).getFilepath())) {
                results.add(new LuboMovie(localmovies.get(i).getFilepath(), localmovies.get(i).getPicpath(), localmovies.get(i).getLasttime()));
            }
        }

        return results;
    }

    /**
     * A null or empty key behaves like fomatFromDB and returns every row that has a file path.
     * Otherwise the key must appear, case-sensitively, inside the file's base name: for
     * "/sdcard/rec/run01.mp4" the name is "run01", so key "run" matches while "Run" or "mp4" does
     * not.
     */
    public static ArrayList<LuboMovie> searchFromDB(String key) {
        List<LocalMovie> localmovies = LocalMovieDbUtils.getInstance().getAllMovie();
        LogUtil.e("数据库本地视频大小==>" + (localmovies == null ? 0 : localmovies.size()));
        ArrayList<LuboMovie> results = null;
        if (localmovies == null || localmovies.size() < 1) {
            return new ArrayList<>();
        }
        results = new ArrayList<>();
        for (int i = 0; i < localmovies.size(); i++) {
            if (!TextUtils.isEmpty(localmovies.get(i).getFilepath())) {
                if(TextUtils.isEmpty(key)) {//key为空
                    results.add(new LuboMovie(localmovies.get(i).getFilepath(), localmovies.get(i).getPicpath(), localmovies.get(i).getLasttime()));
                }else{//key不为空，匹配搜索文件名
                    // Matching uses the video's file name, not the cover's.
                    String filepath = localmovies.get(i).getFilepath();
                    String name = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));
                    if (name.contains(key)) {
                        results.add(new LuboMovie(localmovies.get(i).getFilepath(), localmovies.get(i).getPicpath(), localmovies.get(i).getLasttime()));
                    }
                }
            }
        }

        return results;
    }

    /**
     * Builds one bean per array element in order and returns an empty list, never null, for a null
     * or empty array. When isdeletezhibo is true, elements whose videoType is TYPE_ZHIBOING are
     * parsed but not added, so types [1, 2, 3] give two items. An element whose get throws
     * JSONException is logged and skipped.
     */
    public static ArrayList<LuboMovie> fomatFromJson( JSONArray list,boolean isdeletezhibo) {
        ArrayList<LuboMovie> results = null;
        if (list == null || list.length() < 1) {
            return new ArrayList<>();
        }
        results = new ArrayList<>();
        JSONObject jobj = null;
        for (int i = 0; i < list.length(); i++) {
            try {
                jobj = (JSONObject) list.get(i);
                LuboMovie luboMovie = new LuboMovie(jobj);
                if (isdeletezhibo && luboMovie.getVideoType() == TYPE_ZHIBOING) {//过滤直播视频
                } else {
                    results.add(luboMovie);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerUserAlias() {
        return ownerUserAlias;
    }

    public void setOwnerUserAlias(String ownerUserAlias) {
        this.ownerUserAlias = ownerUserAlias;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId3rd() {
        return videoId3rd;
    }

    public void setVideoId3rd(String videoId3rd) {
        this.videoId3rd = videoId3rd;
    }

    public String getVideoUnique3rd() {
        return videoUnique3rd;
    }

    public void setVideoUnique3rd(String videoUnique3rd) {
        this.videoUnique3rd = videoUnique3rd;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public int getVideoTotalTime() {
        return videoTotalTime;
    }

    /**
     * Formats videoTotalTime, which the field comment gives in seconds, through Utils.formatTime;
     * getVideoTotalTime returns the raw number.
     */
    public String getVideoTotalTimeStr() {
        return Utils.formatTime(videoTotalTime);
    }

    public void setVideoTotalTime(int videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public long getVideoCreateTime() {
        return videoCreateTime;
    }

    /**
     * Formats the raw videoCreateTime through StringUtils.getFormatTimeStamp; the value stays 0
     * for live items because only the non-live branch reads it.
     */
    public String getVideoCreateTimeStrs() {
        return StringUtils.getFormatTimeStamp(videoCreateTime);
    }

    public void setVideoCreateTime(long videoCreateTime) {
        this.videoCreateTime = videoCreateTime;
    }

    public String getVideoPicURL() {
        return videoPicURL;
    }

    public void setVideoPicURL(String videoPicURL) {
        this.videoPicURL = videoPicURL;
    }

    /**
     * Selection state changed only through setSelected; neither constructor nor any factory sets
     * it, so it starts false.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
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

    /**
     * Stores the raw duration; there is no getter for the raw value, because getLasttime returns
     * only the formatted form.
     */
    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }
}
