package com.pribevo.app.engine;

import com.pribevo.app.bean.VersionEntity;

public interface VersionEngine {
	/**
	 * The version record of the response, one VersionEntity.
	 */
	VersionEntity getVersion(String json);
}
