/*
 * Static helpers that wrap org.json getters. Each one catches any exception, prints its stack
 * trace and returns a fallback instead of throwing: null for objects and arrays, 0 for numbers, an
 * empty string for strings and false for booleans. A null container or source string also lands in
 * the catch, so callers cannot tell a missing or mistyped key from a stored fallback value.
 */
package com.calnovia.nettool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析json串
 */
public class JsonTools {

    /**
     * 获取JSONObject
     * @param json
     * @return
     */
    public static JSONObject getJSONObject(String json) {
        // Malformed text or a null input leaves jobj null, so callers must check the result before
        // using it.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * 获取long
     * @param jobj
     * @param key
     * @return
     */
    public static long getLong(JSONObject jobj, String key) {
        // A missing key or a value that is not numeric gives 0, the same as a stored 0.
        long result = 0;
        try {
            result = jobj.getLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取String
     * @param jobj
     * @param key
     * @return
     */
    public static String getString(JSONObject jobj, String key) {
        // The fallback is "", so an absent key and a stored empty string look the same.
        String result = "";
        try {
            result = jobj.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获取int
     * @param jobj
     * @param key
     * @return
     */
    public static int getInt(JSONObject jobj, String key) {
        int result = 0;
        try {
            result = jobj.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获取Float
     * @param jobj
     * @param key
     * @return
     */
    public static float getFloat(JSONObject jobj, String key) {
        // Reads a double and narrows it to float, so precision can be lost; for example, 0.1
        // becomes the nearest float value.
        float result = 0;
        try {
            result = (float) jobj.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * JSONObject
     * @param jobj
     * @param key
     * @return
     */
    public static JSONObject getJSONObject(JSONObject jobj, String key) {
        JSONObject result = null;
        try {
            result = jobj.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * boolean
     * @param jobj
     * @param key
     * @return
     */
    public static boolean getBoolean(JSONObject jobj, String key) {
        boolean result = false;
        try {
            result = jobj.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * An index out of range or an element that is not an object gives null.
     */
    public static JSONObject getJSONObject(JSONArray jarray, int index) {
        JSONObject result = null;
        try {
            result = jarray.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    } 

    public static JSONArray getJSONArray(JSONArray jarray, int index) {
        JSONArray result = null;
        try {
            result = jarray.getJSONArray(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    } 

    public static JSONArray getJSONArray(JSONObject jobj, String key) {
        JSONArray result = null;
        try {
            result = jobj.getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    } 

    /**
     * A bad index or a non-numeric element gives 0.0.
     */
    public static double getDouble(JSONArray jarray,int index) {
        double result = 0;
        try {
            result = jarray.getDouble(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double getDouble(JSONObject jobj,String key) {
        double result = 0;
        try {
            result = jobj.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
