/*
 * A DAO for SearchHistoryPO records, adding an enhanceInsert variant that returns a long.
 */
package com.pribevo.app.db;

import com.pribevo.app.db.base.DAO;
import com.pribevo.app.db.domain.SearchHistoryPO;

public interface SeachHistoryDao extends DAO<SearchHistoryPO> {

    long enhanceInsert(SearchHistoryPO po);

}
