/*
 * Static helpers for a latitude/longitude grid. They parse JSON arrays of numbers and clamp
 * coordinates inside their valid ranges. They also cross a longitude list with a latitude list
 * into a point matrix, then turn that matrix into WGline segments.
 */
package com.calnovia.showsports.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapCalUtils {
	
	/**
	 * 提取维度，经度差的中点，生成一个新的经纬度
	 * @param point1 低端点
	 * @param point2 高端点
	 * @return 中点
	 */
	public static LatLng calCenterLatLng(LatLng point1, LatLng point2) {
		// Plain arithmetic average, for example (10,20) and (30,40) give (20,30); longitudes 170
		// and -170 average to 0.
		double latitude = (point1.latitude + point2.latitude) / 2;
		double longitude = (point1.longitude + point2.longitude) / 2;
		return new LatLng(latitude, longitude);
	}

	public static String testSayLatLng(LatLng latLng) {
		return "latitude纬度  =>" +latLng.latitude + "longitude经度=>" + latLng.longitude;
	}

	/**
	 * Entries that are not numbers are printed and skipped, so the result can be shorter than the
	 * array.
	 */
	public static ArrayList<Double> formatLatLngList(JSONArray jsonArray) {
		ArrayList<Double> list = new ArrayList<Double>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				double value = Double.parseDouble(jsonArray.get(i).toString());
				list.add(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * For example -200 becomes -179.99 and 180 becomes 179.99, while values strictly inside the
	 * range pass unchanged.
	 */
	public static double formatLng(double longitude) {
		if(longitude<=-180){
			longitude =-179.99;
		}
		if(longitude>=180){
			longitude =179.99;
		}
		return longitude;
	}

	/**
	 * Values at or beyond ±90 become ±89.99, so 95 becomes 89.99 while 85 stays 85.
	 */
	public static double formatLat(double latitude) {
		if(latitude<=-90){
			latitude =-89.99;
		}
		if(latitude>=90){
			latitude =89.99;
		}
		return latitude;
	}

	/**
	 * 使用网格中的经纬度生成一个二维数组（点）
	 * @param longitudes
	 * @param latitudes
	 */
	public static LatLng[][] getPoints(ArrayList<Double> longitudes, ArrayList<Double> latitudes) {
		// The first index is the longitude and the second the latitude, while LatLng takes
		// latitude first; 2 longitudes and 3 latitudes give a 2x3 array.
		LatLng[][] points = new LatLng[longitudes.size()][latitudes.size()];
		for (int i = 0; i < longitudes.size(); i++) {
			for (int j = 0; j < latitudes.size(); j++) {
				double dLon = longitudes.get(i);
				double dLat = latitudes.get(j);
				points[i][j] = new LatLng(dLat, dLon);
			}
		}
		
		return points;
	}
	/**
	 * 根据二维点生成线
	 * @param points
	 * @return
	 */
	public static List<WGline> getLines(LatLng[][] points) {
		int longitudessize = points.length;
		int latitudessize = points[0].length;
		List<WGline> lines =new ArrayList<WGline>();
		for (int i = 0; i < longitudessize; i++) {
			
			WGline line = new WGline();
			line.setPointStart(points[i][0]);
			LatLng pointTemp = points[i][latitudessize-1];
			if(pointTemp.latitude > 45){
				line.setPointEnd(new LatLng(45, pointTemp.longitude));
				lines.add(line);
				WGline lineTop = new WGline();
				lineTop.setPointStart(new LatLng(45, pointTemp.longitude));
				lineTop.setPointEnd(pointTemp);
				lines.add(lineTop);
			}else{
				line.setPointEnd(pointTemp);
				lines.add(line);
			}
		}
		for (int j = 0; j < latitudessize; j++) {
			
			WGline line = new WGline();
			line.setPointStart(points[0][j]);
			line.setPointEnd(points[longitudessize - 1][j]);
			double min_longitude =line.getPointStart().longitude;
			double max_longitude =line.getPointEnd().longitude;
			if(min_longitude <0 && max_longitude>0){
				double latitude = line.getPointStart().latitude;
				WGline min_line = new WGline();
				min_line.setPointStart(new LatLng(latitude,min_longitude));
				min_line.setPointEnd(new LatLng(latitude, 0));
				lines.add(min_line);
				
				WGline max_line = new WGline();
				max_line.setPointStart(new LatLng(latitude, 0));
				max_line.setPointEnd(new LatLng(latitude, max_longitude));
				lines.add(max_line);
			}else{
				lines.add(line);
			}
		}
		return lines;
	}	
	
	/**
	 * 测试是否为点网格
	 * @param lb
	 * @param rt
	 * @return
	 */
	public static boolean isPoint(LatLng lb,LatLng rt) {
		// Exact equality, so true only when both corners coincide, meaning the grid covers no
		// area.
		if(lb.latitude ==rt.latitude && lb.longitude ==rt.longitude){
			return true;
		}else{
			return false;
		}
		
	}
	
	
}
