package com.pribevo.app.engine;

import com.pribevo.app.bean.TypeEntity;

import java.util.List;

/**
 * 分类的解析
 *
 */
public interface FenleiEngine {
	/**
	 * Returns the left menu's list parsed from a classification JSON response.
	 */
	List<TypeEntity> getLeftList(String json);
}
