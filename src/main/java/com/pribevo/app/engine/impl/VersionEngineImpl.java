/*
 * Returns the "version" object as a VersionEntity when CheckResult accepts the JSON as type
 * "version"; otherwise it returns null.
 */
package com.pribevo.app.engine.impl;

import com.pribevo.app.bean.VersionEntity;
import com.pribevo.app.engine.VersionEngine;
import com.pribevo.app.util.CheckResult;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;

public class VersionEngineImpl implements VersionEngine {

	@Override
	public VersionEntity getVersion(String json) {
		VersionEntity ve = null;
		if (json == null) {
			LogUtil.info("TypeEngineImpl", "JSON 为空...");
		} else {
			// A failed check returns null without a log line, and parse exceptions are not caught
			// here.
			if (CheckResult.check(json, "version")) {
				ve = JsonUtil.parse2Bean(json, "version", VersionEntity.class);
			}
		}
		return ve;
	}

}
