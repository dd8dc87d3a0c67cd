package com.pribevo.app.engine;

import com.pribevo.app.bean.VersionEntity;

public interface VersionEngine {
	/**
	 * Returns one VersionEntity despite the list-style method name.
	 */
	VersionEntity getDateList(String json);
}
