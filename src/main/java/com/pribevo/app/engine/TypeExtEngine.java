/*
 * Contract for parsing the ext-type JSON response into TypeEntity objects.
 */
package com.pribevo.app.engine;

import com.pribevo.app.bean.TypeEntity;

import java.util.List;

/**
 * @category 解析调用官网返回的ext类型
 *
 */
public interface TypeExtEngine {
	List<TypeEntity> getDataList(String json);
}
