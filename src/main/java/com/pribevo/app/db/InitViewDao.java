/*
 * A DAO over InitViewPO records, adding an enhanceInsert variant that returns a long.
 */
package com.pribevo.app.db;

import com.pribevo.app.db.base.DAO;
import com.pribevo.app.db.domain.InitViewPO;

public interface InitViewDao extends DAO<InitViewPO> {

    long enhanceInsert(InitViewPO po);
}
