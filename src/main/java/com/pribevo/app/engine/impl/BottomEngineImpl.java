/*
 * Parses the "items" array into TypeEntity objects when CheckResult accepts the JSON as type
 * "bottom". A null string or a failed check returns null, logged under the FenleiEngineImpl tag.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.BottomEngine;
import com.pribevo.app.util.CheckResult;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class BottomEngineImpl implements BottomEngine {

	@Override
	public List<TypeEntity> getBottomList(String json) {
		List<TypeEntity> list = null;
		if (json == null) {
			LogUtil.info("FenleiEngineImpl", "JSON 为空...");
		} else {
		//校验响应类型是否为bottom
		if (CheckResult.check(json, "bottom")) {
				
			// This parse is not wrapped in try/catch, so any exception from it reaches the caller.
			list = JsonUtil.parse2Array(json, "items");
		}else{
			LogUtil.info("FenleiEngineImpl", "分类响应类型不匹配...");
		}
	}
	return list;
	}

}
