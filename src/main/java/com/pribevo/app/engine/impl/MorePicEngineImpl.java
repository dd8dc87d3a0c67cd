/*
 * Parses the "bigImg" array into TypeEntity objects without a response-type check. A null string
 * or any parse exception returns null after a log line.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.MorePicEngine;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class MorePicEngineImpl implements MorePicEngine {

	@Override
	public List<TypeEntity> getDataList(String json) {
		List<TypeEntity> list = null;
		if (json == null) {
			LogUtil.info("MorePicEngineImpl", "JSON 为空...");
		} else {
			try {
				list = JsonUtil.parse2Array(json, "bigImg");
			} catch (Exception e) {
				// The failure is logged under the Type101EngineImpl tag, not this class's name.
				LogUtil.info("Type101EngineImpl", e.toString());
			}
		}
		return list;
	}
	
	

}
