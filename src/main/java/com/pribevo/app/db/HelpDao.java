/*
 * A data-access contract for HelpPO records, adding a lookup of the stored version string.
 */
package com.pribevo.app.db;

import com.pribevo.app.db.base.DAO;
import com.pribevo.app.db.domain.HelpPO;

/**
 * 帮助模块的存取接口
 */
public interface HelpDao extends DAO<HelpPO> {

    String getVersion();

}
