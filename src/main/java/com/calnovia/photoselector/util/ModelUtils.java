/*
 * Converts between lists of PhotoModel, plain path strings and maps keyed "filePath",
 * "chooseplace_lat" and "chooseplace_lng". Each method builds a new list with the same size and
 * order as its input. The two map conversions are paired, so a map written by
 * PhotoModelListToPicsHashMapList carries exactly the keys that picsHashMapListToPhotoModelList
 * reads back.
 */
package com.calnovia.photoselector.util;

import com.calnovia.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelUtils {

	public static ArrayList<String> photoModelListToStringList(
			List<PhotoModel> photoModelList) {
        ArrayList<String> list = new ArrayList<String>() ;
		for(int i = 0 ; i < photoModelList.size() ; i ++ ){
			list.add(photoModelList.get(i).getOriginalPath()) ;
		}
		return list;
	}

	public static ArrayList<PhotoModel> stringListToPhotoModelList(
			List<String> stringList) {
        ArrayList<PhotoModel> list = new ArrayList<PhotoModel>() ;
		for(int i = 0 ; i < stringList.size() ; i ++ ){
			// Only a path is available here, so the one-argument constructor is used.
			PhotoModel photoModel = new PhotoModel(stringList.get(i)) ;
			list.add(photoModel) ;
		}
		return list;
	}
	
	public static ArrayList<PhotoModel> picsHashMapListToPhotoModelList(
			List<HashMap<String, Object>> picsHashMapList) {
        ArrayList<PhotoModel> list = new ArrayList<PhotoModel>() ;
		for(int i = 0 ; i < picsHashMapList.size() ; i ++ ){
			// The casts need each map to hold a String under "filePath" and Double values under
			// the two coordinate keys; a value of another type throws ClassCastException.
			PhotoModel photoModel = new PhotoModel((String)picsHashMapList.get(i).get("filePath"),
					(Double)picsHashMapList.get(i).get("chooseplace_lat"),
					(Double)picsHashMapList.get(i).get("chooseplace_lng")) ;
			list.add(photoModel) ;
		}
		return list;
	}
	
	public static ArrayList<HashMap<String, Object>> PhotoModelListToPicsHashMapList(
			List<PhotoModel> photoModelList) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>() ;
		for(int i = 0 ; i < photoModelList.size() ; i ++ ){
			HashMap<String, Object> picHashMap = new HashMap<String, Object>() ;
			picHashMap.put("filePath", photoModelList.get(i).getOriginalPath()) ;
			picHashMap.put("chooseplace_lat", photoModelList.get(i).getLatitude()) ;
			picHashMap.put("chooseplace_lng", photoModelList.get(i).getLongitude()) ;
			list.add(picHashMap) ;
		}
		return list;
	}

}
