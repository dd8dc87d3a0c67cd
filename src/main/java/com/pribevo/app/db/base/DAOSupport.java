/*
 * Maps model objects to SQLite rows by reflection. A subclass fixes M and the constructor captures
 * M's class. insert, update and delete turn fields into ContentValues, while findByCondition turns
 * cursor rows back into new M objects. Every call goes through open, so it holds its own
 * connection only for its own duration.
 */
package com.pribevo.app.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribevo.app.GloableParams;
import com.pribevo.app.db.CommonDBHelper;
import com.pribevo.app.db.annotation.Column;
import com.pribevo.app.db.annotation.ID;
import com.pribevo.app.db.annotation.TableName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用的数据库操作: the table comes from M's @TableName, the columns from its @Column fields and
 * the key from its @ID field. Every operation opens CommonDBHelper's database on
 * GloableParams.CONTEXT and closes it again; values always travel as SQL parameters.
 */
public abstract class DAOSupport<M> implements DAO<M> {

	private final Class<M> modelClass;

	/**
	 * An implementation that is itself subclassed would report a plain Class as its generic
	 * superclass, so the ParameterizedType cast fails when such an object is created.
	 */
	@SuppressWarnings("unchecked")
	public DAOSupport() {
		// Each implementation extends DAOSupport<PO> directly.
		modelClass = (Class<M>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Override
	public long insert(M m) {
		SQLiteDatabase db = open();
		try {
			// -1 when the row can't be inserted, e.g. a key that is already there.
			return db.insert(getTableName(), null, getValues(m));
		} finally {
			db.close();
		}
	}

	@Override
	public int delete(Serializable id) {
		SQLiteDatabase db = open();
		try {
			// The key column is found through the @ID field's @Column, and id is matched as its
			// toString text, so a null id throws.
			return db.delete(getTableName(), getIdField().getAnnotation(Column.class).value() + "=?",
					new String[] { id.toString() });
		} finally {
			db.close();
		}
	}

	/**
	 * Updates the rows whose key equals m's key.
	 */
	@Override
	public int update(M m) {
		Field idField = getIdField();
		SQLiteDatabase db = open();
		try {
			// Only rows whose key matches are changed; a result of 0 means nothing matched, and no
			// row is added.
			return db.update(getTableName(), getValues(m), idField.getAnnotation(Column.class).value() + "=?",
					new String[] { String.valueOf(get(idField, m)) });
		} finally {
			db.close();
		}
	}

	@Override
	public List<M> findAll() {
		return findByCondition(null, null, null);
	}

	/**
	 * 按条件查询, never null: no match gives an empty list.
	 */
	public List<M> findByCondition(String selection, String[] selectionArgs, String orderBy) {
		List<M> result = new ArrayList<M>();
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			// Passing null for columns reads every column, and a null selection matches every row,
			// which is how findAll works.
			cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				// M needs a no-argument constructor that reflection can reach; without one, the
				// failure surfaces as the RuntimeException below.
				M m = modelClass.getDeclaredConstructor().newInstance();
				for (Field field : modelClass.getDeclaredFields()) {
					Column column = field.getAnnotation(Column.class);
					int index = column == null ? -1 : cursor.getColumnIndex(column.value());
					// Fields without @Column, columns absent from the result and SQL NULLs are
					// skipped, so those fields keep their defaults.
					if (index == -1 || cursor.isNull(index)) {
						continue;
					}
					field.setAccessible(true);
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(m, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(m, cursor.getLong(index));
					} else {
						field.set(m, cursor.getString(index));
					}
				}
				result.add(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}

	private SQLiteDatabase open() {
		// GloableParams.CONTEXT must already be set, and a new helper is created on every call.
		return new CommonDBHelper(GloableParams.CONTEXT).getWritableDatabase();
	}

	private String getTableName() {
		return modelClass.getAnnotation(TableName.class).value();
	}

	private Field getIdField() {
		for (Field field : modelClass.getDeclaredFields()) {
			if (field.getAnnotation(ID.class) != null) {
				return field;
			}
		}
		throw new IllegalStateException(modelClass.getName() + " has no @ID field");
	}

	/**
	 * Every @Column field but an autoincrement key, as text.
	 */
	private ContentValues getValues(M m) {
		ContentValues values = new ContentValues();
		for (Field field : modelClass.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			ID id = field.getAnnotation(ID.class);
			// An autoincrement key is left out so SQLite assigns it. For example, HelpPO writes
			// only title and version, while InitViewPO's name key is included.
			if (column == null || (id != null && id.autoincrement())) {
				continue;
			}
			Object value = get(field, m);
			values.put(column.value(), value == null ? null : value.toString());
		}
		return values;
	}

	private static Object get(Field field, Object m) {
		try {
			field.setAccessible(true);
			return field.get(m);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
