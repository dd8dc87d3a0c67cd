/*
 * Deprecated contract for parsing a JSON string into Type102Entity objects.
 */
package com.pribevo.app.engine;

import com.pribevo.app.bean.Type102Entity;

import java.util.List;

@Deprecated
public interface Type102Engine {
	List<Type102Entity> getDataList(String json);
}
