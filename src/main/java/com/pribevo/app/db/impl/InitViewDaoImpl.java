/*
 * Upserts an InitViewPO. It looks up rows whose _id equals the record's name, updates on exactly
 * one match and inserts otherwise.
 */
package com.pribevo.app.db.impl;

import com.pribevo.app.db.InitViewDao;
import com.pribevo.app.db.base.DAOSupport;
import com.pribevo.app.db.domain.InitViewPO;
import com.pribevo.app.util.LogUtil;

import java.util.List;

public class InitViewDaoImpl extends DAOSupport<InitViewPO> implements InitViewDao {

	/**
	 * 增强型更新数据库
	 * 没有则插入
	 */
	public long enhanceInsert(InitViewPO iv) {
		long result;
		List<InitViewPO> ivs = findByCondition("_id=?", new String[]{iv.getName()}, null);
		// Zero or several matches both lead to insert, and findByCondition must return a non-null
		// list for size() to run.
		if(ivs.size() == 1){
			LogUtil.info("数据库中存在数据,需要进行更新...");
			result = update(iv);
		}else{
			LogUtil.info("数据库中没有数据,进行首次插入...");
			result = insert(iv);
		}
		return result;
	}

}
