/*
 * Parses the "items" array into TypeEntity objects only when CheckResult accepts the JSON as type
 * "left". A null string, a failed check or a parse exception all return null, each logged.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.FenleiEngine;
import com.pribevo.app.util.CheckResult;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class FenleiEngineImpl implements FenleiEngine {

	@Override
	public List<TypeEntity> getLeftList(String json) {
		List<TypeEntity> list = null;
			if (json == null) {
				LogUtil.info("FenleiEngineImpl", "JSON 为空...");
			} else {
				//校验解析的结果是分类
				if (CheckResult.check(json, "left")) {
					// Parse failures are logged instead of thrown, so callers must check for null.
					try {
						list = JsonUtil.parse2Array(json, "items");
					} catch (Exception e) {
						LogUtil.info("FenleiEngineImpl", e.toString());
					}
				}else{
					LogUtil.info("FenleiEngineImpl", "分类响应类型不匹配...");
				}
			}
		return list;
	}

}
