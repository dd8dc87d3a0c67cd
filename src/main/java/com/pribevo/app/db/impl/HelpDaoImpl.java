/*
 * Reads the newest stored help version and returns it as a string, or "0" when the table yields no
 * rows.
 */
package com.pribevo.app.db.impl;

import com.pribevo.app.db.HelpDao;
import com.pribevo.app.db.base.DAOSupport;
import com.pribevo.app.db.domain.HelpPO;

import java.util.List;

/**
 * 应用使用帮助数据库操作
 *
 */
public class HelpDaoImpl extends DAOSupport<HelpPO> implements HelpDao {

	/**
	 * 返回数据库中保存版本
	 */
	public String getVersion() {
		String version = "0";
		// With rows ordered by "version desc", element 0 holds the largest version, so only that
		// row is read.
		List<HelpPO> hps = findByCondition(null, null, "version desc");
		if (hps != null && hps.size() > 0) {
			version = hps.get(0).getVersion()+"";
		}
		return version;
	}

}
