/*
 * Static helpers wrap org.json reads and writes so that JSONException never reaches the caller.
 * Getters return null, false or a caller-supplied default when the key is absent or the typed read
 * throws, and setters print, log and swallow the failure. toJsonObject builds an object from
 * alternating key/value arguments. The two getMessages overloads parse a response string and pass
 * its "messages" member to JsonParse, as a bean or as a list.
 */
package com.eltetec.base.utils;

import android.text.TextUtils;

import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeUtil {

	/**
	 * Keys of the response envelope; of the three, only MESSAGES is read in this class.
	 */
	public static final String MESSAGES = "messages";
	public static final String SUCCESS = "success";
	public static final String ERRORS = "errors";
	
	/**
	 * Unlike the other getters, no has() check is made: a missing key makes json.get throw, and
	 * that exception is caught and turned into null without being logged.
	 */
	public static Object get(JSONObject json,String key){
		try {
			return json.get(key);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Arguments are read in pairs, even index as key and the next as value, so toJsonObject("id",
	 * 5, "name", "a") gives {"id":5,"name":"a"}. Callers must pass an even count with String keys.
	 * Only a JSONException from put (such as a null key) is caught, and the object is then
	 * returned holding the pairs put before the failure.
	 */
	public static JSONObject toJsonObject(Object... objects){
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < objects.length; i = i + 2) {
				json.put((String)objects[i], objects[i+1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return json;
	}
	
	/**
	 * Returns null both when the key is absent and when getString throws, so callers cannot tell
	 * the two cases apart.
	 */
	public static String getString(JSONObject json,String key){
		try {
			if(json.has(key)){
				return json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return null;
	}
	
	public static String getString(JSONObject json,String key,String def){
		try {
			if(json.has(key)){
				return json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return def;
	}
	
	public static boolean getBoolean(JSONObject json,String key,boolean def){
		try {
			if(json.has(key)){
				return json.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return def;
	}
	
	/**
	 * Boxed variant that never yields null despite its Boolean return type: a missing key or a
	 * failed read falls back to false.
	 */
	public static Boolean getBoolean(JSONObject json,String key){
		try {
			if(json.has(key)){
				return json.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return false;
	}
	
	public static int getInt(JSONObject json,String key,int def){
		try {
			if(json.has(key)){
				return json.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return def;
	}
	
	public static double getDouble(JSONObject json,String key,double def){
		try {
			if(json.has(key)){
				return json.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return def;
	}
	
	public static void setString(JSONObject json,String key,String value){
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	public static void set(JSONObject json,String key,Object v){
		try {
			json.put(key, v);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	public static void setInt(JSONObject json,String key,int value){
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	public static void setDouble(JSONObject json,String key,double value){
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	/**
	 * The argument is a boxed Long, so Java picks put(String, Object) without unboxing, and a null
	 * value removes the key instead of throwing.
	 */
	public static void setLong(JSONObject json,String key,Long value){
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	public static void setBoolean(JSONObject json,String key,boolean value){
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
	}
	
	/**
	 * Returns null when the text is not valid JSON, so callers must check the result before using
	 * it.
	 */
	public static JSONObject fromString(String json){
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		return null;
	}
	
	public static JSONObject getJSONObject(JSONObject json,String key){
		try {
			if(json.has(key)){
				return json.getJSONObject(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return null;
	}
	
	public static JSONArray getJSONArray(JSONObject json,String key){
		try {
			if(json.has(key)){
				return json.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Expects text shaped like {"messages": ...}; the member is read as a string and parsed into
	 * clazz by JsonParse.parseBean. Empty input, a missing key or any exception (not only
	 * JSONException) yields null. The exception is printed but not passed to LoggerUtil.
	 */
	public static <T> T getMessages(String json,Class<T> clazz){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		try {
			JSONObject jobj = new JSONObject(json);
			if(jobj.has(InvokeUtil.MESSAGES)){
				String m = jobj.getString(InvokeUtil.MESSAGES);
				return JsonParse.parseBean(m, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * List counterpart: "messages" must be a JSON array, whose text is serialised again and given
	 * to JsonParse.parseArray. No class is passed, so T is fixed only by the caller's assignment.
	 */
	public static <T> List<T> getMessages(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		try {
			JSONObject jobj = new JSONObject(json);
			if(jobj.has(InvokeUtil.MESSAGES)){
				JSONArray array = jobj.getJSONArray(InvokeUtil.MESSAGES);
				return JsonParse.parseArray(array.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
