/*
 * Pulls values out of JSON text by top-level key and turns them into beans or strings, using
 * org.json to find the key and fastjson to bind what it finds. getNodeValue is the shared first
 * step: the list and bean parsers hand its string result to fastjson, so a nested array or object
 * under the key arrives as its own JSON text. Most methods catch failures and return null, so
 * callers must treat null as "missing or malformed". parse2Bean is the exception and lets fastjson
 * errors reach the caller. parseIatResult handles a separate word-list result shape.
 */
package com.pribevo.app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pribevo.app.bean.ImageEntity;
import com.pribevo.app.bean.TypeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON操作工具类
 */
public class JsonUtil {
	private JsonUtil(){}
	/**
	 * Every failure is caught silently and yields null, including a missing key or a top-level
	 * value that is not an object. Only empty input is logged.
	 */
	public static String getNodeJson(String jsonStr, String keywords) {
		JSONObject result;
		String data = null;
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				result = (JSONObject) jsonParser.nextValue();
				data = result.getString(keywords);
			} else {
				LogUtil.info("JsonUtil", "参数不能为空");
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	/**
	 * Returns null for empty input or a missing key, and logs the missing key. getString turns
	 * non-string values into text, which is what lets the parsers below re-parse nested arrays.
	 */
	public static String getNodeValue(String json, String nodeName) {

		if (!TextUtils.isEmpty(json)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				return obj.getString(nodeName);
			} catch (JSONException e) {
				LogUtil.info("JsonUtil", "没有找到+" + nodeName + "+节点:" + json);
			}
		}
		return null;
	}
	
	/**
	 * 按照节点取数据
	 * @return
	 */
	public static List<TypeEntity> parse2Array(String jsonString,String node){
		// Any exception while binding an element stops the whole list, and null is returned
		// instead of a partial list.
		List<TypeEntity> array=null;
		try {
			String str=JsonUtil.getNodeValue(jsonString, node);
			JSONArray jsonArray=com.alibaba.fastjson.JSON.parseArray(str);
			array=new ArrayList<TypeEntity>();
			for (int i = 0; i < jsonArray.size(); i++) {
				TypeEntity bean=new TypeEntity();
				array.add(bean);
				com.alibaba.fastjson.JSONObject object=jsonArray.getJSONObject(i);
				bean.setTitle(object.getString("title"));
				bean.setBrief(object.getString("brief"));
				bean.setImgSrc(object.getString("imgSrc"));
				bean.setAuthor(object.getString("author"));
				bean.setComment(object.getString("comment"));
				bean.setUrl(object.getString("url"));
				// Each numeric and boolean field gets its own try. If reading or setting one
				// fails, it falls back to a default (-1, or true for booleans) instead of dropping
				// the element.
				try {
					bean.setType(object.getInteger("type"));
				} catch (Exception e) {
					bean.setType(-1);
				}
				try {
					bean.setItemType(object.getInteger("itemType"));
				} catch (Exception e) {
					bean.setItemType(-1);
				}
				try {
					// The timestamp is read as text and then parsed, so an absent key makes
					// parseLong fail and gives -1.
					bean.setTimestamp(Long.parseLong(object.getString("timeStamp")));
				} catch (Exception e) {
					bean.setTimestamp(-1L);
				}
				try {
					bean.setTempInt(object.getInteger("tempInt"));
				} catch (Exception e) {
					bean.setTempInt(-1);
				}
				try {
					bean.setTempBoolean(object.getBoolean("tempBoolean"));
				} catch (Exception e) {
					bean.setTempBoolean(true);
				}
				try {
					bean.setShow(object.getBoolean("show"));
				} catch (Exception e) {
					bean.setShow(true);
				}
				bean.setTempString(object.getString("tempString"));
				bean.setOrder(object.getString("order"));
				// imgSrcs is re-parsed from its string form. An absent or empty array leaves
				// imgSrcs null rather than an empty list.
				com.alibaba.fastjson.JSONArray imgArray=com.alibaba.fastjson.JSON.parseArray(object.getString("imgSrcs"));
				if (imgArray!=null&&imgArray.size()>=1) {
					List<ImageEntity> list=new ArrayList<ImageEntity>();
					
					for(int j=0;j<imgArray.size();j++){
						ImageEntity image=new ImageEntity();
						list.add(image);
						com.alibaba.fastjson.JSONObject imgObject=imgArray.getJSONObject(j);
						image.setTitle(imgObject.getString("title"));
						image.setUrl(imgObject.getString("url"));
						image.setDesc(imgObject.getString("desc"));
					}
					bean.setImgSrcs(list);
				}else {
					bean.setImgSrcs(null);
				}
			}
		} catch (Exception e) {
			LogUtil.info("JsonUtil", e.toString());
			array=null;
		}
		return array;
	}
	
	/**
	 * 按照节点取数据
	 * @return
	 */
	public static <T>List<T> parse2Array(String jsonString,String node,Class<T> cls){
		List<T> array=null;
		try {
			// Empty arguments, a missing node or a fastjson failure all end with null.
			if (TextUtils.isEmpty(jsonString)||TextUtils.isEmpty(node)) {
				LogUtil.info("JsonUtil", "参数不能为空");
				return null;
			}
			String str=JsonUtil.getNodeValue(jsonString, node);
			array=com.alibaba.fastjson.JSON.parseArray(str, cls);
		} catch (Exception e) {
			LogUtil.info(e.getMessage());
		}
		return array;
	}
	
	/**
	 * 按照节点解析成单独的JavaBean
	 * @param jsonString
	 * @param node
	 * @param clazz
	 * @return
	 */
	public static <T>T parse2Bean(String jsonString,String node,Class<T> clazz){
		T bean=null;
		if (TextUtils.isEmpty(jsonString)||TextUtils.isEmpty(node)) {
			LogUtil.info("JsonUtil", "参数不能为空");
			return bean;
		}
		// There is no try here, so a malformed node reaches the caller as a fastjson exception.
		String str=JsonUtil.getNodeValue(jsonString, node);
		bean=com.alibaba.fastjson.JSON.parseObject(str, clazz);
		return bean;
	}
	
	public static String parseIatResult(String json) {
		if (!TextUtils.isEmpty(json)) {
			StringBuilder ret = new StringBuilder();
			try {
				JSONObject joResult = new JSONObject(json);

				// Expects {"ws":[{"cw":[{"w":...}]}]}. If the ws entries' first cw words are "he"
				// and "llo", the result is "hello". An empty ws gives "", and any shape mismatch
				// gives null.
				org.json.JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					// 转写结果词，默认使用第一个结果
					org.json.JSONArray items = words.getJSONObject(i).getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));
				}
				return ret.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
