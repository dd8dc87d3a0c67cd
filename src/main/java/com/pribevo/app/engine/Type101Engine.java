/*
 * Deprecated contract for parsing a JSON string into Type101Entity objects.
 */
package com.pribevo.app.engine;

import com.pribevo.app.bean.Type101Entity;

import java.util.List;

/**
 * @deprecated 已经废弃
 *
 */
@Deprecated
public interface Type101Engine {
	List<Type101Entity> getDataList(String json);
}
