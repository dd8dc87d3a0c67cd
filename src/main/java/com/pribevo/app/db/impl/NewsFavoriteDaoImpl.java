/*
 * Binds DAOSupport to NewsFavoritePO and adds no members of its own.
 */
package com.pribevo.app.db.impl;

import com.pribevo.app.db.NewsFavoriteDao;
import com.pribevo.app.db.base.DAOSupport;
import com.pribevo.app.db.domain.NewsFavoritePO;

public class NewsFavoriteDaoImpl extends DAOSupport<NewsFavoritePO> implements NewsFavoriteDao {



}
