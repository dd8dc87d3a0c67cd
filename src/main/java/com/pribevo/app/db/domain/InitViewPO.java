/*
 * Maps a row of the initview table for DAOSupport, one row per menu position keyed by name.
 */
package com.pribevo.app.db.domain;

import com.pribevo.app.db.annotation.Column;
import com.pribevo.app.db.annotation.ID;
import com.pribevo.app.db.annotation.TableName;

/**
 * 初始化界面配置: name "0" left, "1" bottom, "2" right menu; content is the server's JSON.
 */
@TableName("initview")
public class InitViewPO {

	/**
	 * Not autoincrement, so the name is written with every insert and update and identifies the
	 * row whose content gets replaced.
	 */
	@Column("_id")
	@ID(autoincrement=false)
	private String name;
	@Column("content")
	private String content;
	@Column("version")
	private int version;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
