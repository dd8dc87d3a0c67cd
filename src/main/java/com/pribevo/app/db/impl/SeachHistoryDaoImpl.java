/*
 * Upserts a search keyword: it finds rows whose _id equals the keyword, then updates on exactly
 * one match or inserts otherwise, returning that call's result.
 */
package com.pribevo.app.db.impl;

import com.pribevo.app.db.SeachHistoryDao;
import com.pribevo.app.db.base.DAOSupport;
import com.pribevo.app.db.domain.SearchHistoryPO;

import java.util.List;

public class SeachHistoryDaoImpl extends DAOSupport<SearchHistoryPO> implements SeachHistoryDao {

	
	/**
	 * 增强型更新数据库
	 */
	public long enhanceInsert(SearchHistoryPO sh) {
		long result;
		List<SearchHistoryPO> shs = findByCondition("_id=?", new String[]{sh.getKeyWorld()}, null);
		if(shs.size() == 1){
			result = update(sh);
		}else{
			result = insert(sh);
		}
		return result;
	}

	
}
