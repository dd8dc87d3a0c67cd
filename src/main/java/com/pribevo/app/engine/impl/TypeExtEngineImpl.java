/*
 * Parses the "extItems" array of a JSON string into TypeEntity objects. A null string or any parse
 * exception returns null, logged under the TypeEngineImpl tag.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeExtEngine;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

/**
 * @category 调用官网返回的ext类型类
 *
 */
public class TypeExtEngineImpl implements TypeExtEngine {

	@Override
	public List<TypeEntity> getDataList(String json) {
		List<TypeEntity> list =null;
		if (json == null) {
			LogUtil.info("TypeEngineImpl", "JSON 为空...");
		} else {
			try {
				list = JsonUtil.parse2Array(json,"extItems");
			} catch (Exception e) {
				LogUtil.info("TypeEngineImpl", e.toString());
			}
		}
		return list;
	}

}
