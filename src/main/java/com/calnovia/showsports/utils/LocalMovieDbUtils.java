/*
 * Keeps LocalMovie records in an xUtils database under Constants.DB_PATH and deletes the matching
 * video and thumbnail files from disk along with their rows. getInstance both creates the
 * singleton and opens the database, so it must be called before any other method. DbException is
 * printed and swallowed everywhere, and the queries return null when it happens.
 */
package com.calnovia.showsports.utils;

import android.text.TextUtils;

import com.calnovia.showsports.bean.LocalMovie;
import com.calnovia.showsports.bean.LuboMovie;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LocalMovieDbUtils {

	private static DbManager mDbManager;

	/**
	 * The database is opened only on first creation; if x.getDb throws, the error is printed and
	 * mDbManager stays null.
	 */
	public static LocalMovieDbUtils getInstance(){
		if(instance == null){
			instance = new LocalMovieDbUtils();
			//数据库保存路径
			DbManager.DaoConfig mDbConfig = new DbManager.DaoConfig();
			mDbConfig.setDbDir(new File(Constants.DB_PATH));
			mDbConfig.setDbName("YUNDONGXIU");/** 数据库名*/
			mDbConfig.setDbVersion(1);/** 数据库版本*/
			try {
				mDbManager = x.getDb(mDbConfig);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private static LocalMovieDbUtils instance = null;

	/**
	 * Inserts the record, or updates the existing row for the same entity.
	 */
	public void saveMovie(LocalMovie localMovie){
		try {
			mDbManager.saveOrUpdate(localMovie);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when luboMovie is a local movie with a non-empty filepath. It deletes every row
	 * whose filepath matches, then the video file and then the thumbnail, and ignores the result
	 * of each File.delete.
	 */
	public void delMovie(LuboMovie luboMovie){
		if(luboMovie == null || TextUtils.isEmpty(luboMovie.getFilepath())){
			return;
		}
		try {
			if(luboMovie.isLocalMovie()){
				WhereBuilder whereBuilder = WhereBuilder.b("filepath", "=",luboMovie.getFilepath());
				mDbManager.delete(LocalMovie.class, whereBuilder);
				File file = new File(luboMovie.getFilepath());
				if(file.exists()){
					file.delete();
				}

				File picfile = new File(luboMovie.getPicpath());
				if(picfile.exists()){
					picfile.delete();
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the row and the video file at moviepath; unlike the LuboMovie overload, it does
	 * not remove a thumbnail.
	 */
	public void delMovie(String moviepath) {
		try {
			if(!TextUtils.isEmpty(moviepath)){
				WhereBuilder whereBuilder = WhereBuilder.b("filepath", "=",moviepath);
				mDbManager.delete(LocalMovie.class, whereBuilder);
				File file = new File(moviepath);
				if(file.exists()){
					file.delete();
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<LocalMovie> searchlMovie(String name){
		List<LocalMovie> list = null;
		try {
			list  = mDbManager.findAll(LocalMovie.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every LocalMovie row, or null if the query throws.
	 */
	public List<LocalMovie> getAllMovie(){
		List<LocalMovie> list = null;
		try {
			list  = mDbManager.findAll(LocalMovie.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

}
