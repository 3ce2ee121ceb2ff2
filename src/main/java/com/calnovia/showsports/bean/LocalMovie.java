package com.calnovia.showsports.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A video recorded on this phone and not yet uploaded: one row of the local xUtils database.
 */
@Table(name = "LocalMovie")
public class LocalMovie {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "filepath")
    private String filepath;//视频文件地址
    @Column(name = "picpath")
    private String picpath;//封面地址
    @Column(name = "lasttime")
    private int lasttime;//时长，单位秒

    public LocalMovie() {
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public int getLasttime() {
        return lasttime;
    }

    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }
}
