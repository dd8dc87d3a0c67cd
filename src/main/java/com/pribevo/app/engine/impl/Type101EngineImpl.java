/*
 * Parses the "bigImg" array of a JSON string into Type101Entity objects. A null string or any
 * parse exception leaves the result null.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.Type101Entity;
import com.pribevo.app.engine.Type101Engine;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class Type101EngineImpl implements Type101Engine {

	@Override
	public List<Type101Entity> getDataList(String json) {
		List<Type101Entity> list = null;
		if (json == null) {
			LogUtil.info("Type101EngineImpl", "JSON 为空...");
		} else {
			try {
				// Uses the parse2Array overload that takes the target class, unlike the TypeEntity
				// engines.
				list = JsonUtil.parse2Array(json, "bigImg", Type101Entity.class);
			} catch (Exception e) {
				LogUtil.info("Type101EngineImpl", e.toString());
			}
		}
		return list;
	}

}
