/*
 * A DAO for NewsFavoritePO records; it declares nothing beyond the inherited DAO methods.
 */
package com.pribevo.app.db;

import com.pribevo.app.db.base.DAO;
import com.pribevo.app.db.domain.NewsFavoritePO;

public interface NewsFavoriteDao extends DAO<NewsFavoritePO> {
}
