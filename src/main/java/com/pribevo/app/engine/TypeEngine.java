/*
 * Contract for turning a JSON response string into TypeEntity objects.
 */
package com.pribevo.app.engine;

import com.pribevo.app.bean.TypeEntity;

import java.util.List;

public interface TypeEngine {
	List<TypeEntity> getDataList(String json);
}
