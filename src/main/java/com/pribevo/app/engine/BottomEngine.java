/*
 * Contract for turning a JSON response string into a list of TypeEntity objects.
 */
package com.pribevo.app.engine;

import com.pribevo.app.bean.TypeEntity;

import java.util.List;

public interface BottomEngine {
	List<TypeEntity> getBottomList(String json);
}
