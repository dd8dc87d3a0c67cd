/*
 * Parses the "items" array into Type102Entity objects with the class-taking parse2Array. A null
 * string or a parse exception returns null.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.Type102Entity;
import com.pribevo.app.engine.Type102Engine;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class Type102EngineImpl implements Type102Engine {

	@Override
	public List<Type102Entity> getDataList(String json) {
		List<Type102Entity> list = null;
		
		if (json == null) {
			LogUtil.info("Type102EngineImpl", "JSON 为空...");
		} else {
			try {
				list = JsonUtil.parse2Array(json, "items",Type102Entity.class);
			} catch (Exception e) {
				// Exceptions are logged under the TypeEngineImpl tag, while null input uses this
				// class's own tag.
				LogUtil.info("TypeEngineImpl", e.toString());
			}
		}
		return list;
	}

}
