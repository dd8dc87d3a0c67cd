/*
 * Parses the "items" array of a JSON string into TypeEntity objects with no response-type check. A
 * null string or any parse exception returns null, both logged.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class TypeEngineImpl implements TypeEngine {

	@Override
	public List<TypeEntity> getDataList(String json) {
		List<TypeEntity> list = null;
		
		if (json == null) {
			LogUtil.info("TypeEngineImpl", "JSON 为空...");
		} else {
			try {
				list = JsonUtil.parse2Array(json, "items");
			} catch (Exception e) {
				LogUtil.info("TypeEngineImpl", e.toString());
			}
		}
		return list;
	}

}
