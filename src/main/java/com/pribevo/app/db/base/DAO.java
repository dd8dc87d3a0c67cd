/*
 * Generic contract of insert, delete by id, update and find-all over records of type M.
 */
package com.pribevo.app.db.base;

import java.io.Serializable;
import java.util.List;

public interface DAO<M> {
	long insert(M m);
	int delete(Serializable id);
	int update(M m);
	List<M> findAll();
}
