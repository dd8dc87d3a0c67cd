/*
 * Maps one row of the help table for DAOSupport, with column names taken from CommonDBHelper's
 * constants.
 */
package com.pribevo.app.db.domain;

import com.pribevo.app.db.CommonDBHelper;
import com.pribevo.app.db.annotation.Column;
import com.pribevo.app.db.annotation.ID;
import com.pribevo.app.db.annotation.TableName;

/**
 * 应用使用帮助: the table ships in assets/pribevo_common.db.
 */
@TableName(CommonDBHelper.TABLE_HELP)
public class HelpPO {

	/**
	 * Marked autoincrement, so DAOSupport never writes it: inserts let the database choose it, and
	 * rows read back fill it from the key column.
	 */
	@Column(CommonDBHelper.TABLE_ID)
	@ID(autoincrement=true)
	private int id;
	@Column(CommonDBHelper.TABLE_HELP_TITLE)
	private String title;
	@Column(CommonDBHelper.TABLE_HELP_VERSION)
	private int version;


	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "HelpPO [id=" + id + ", title=" + title + ", version=" + version + "]";
	}

}
