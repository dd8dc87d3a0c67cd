/*
 * Plain record of one search entry: the keyword maps to "_id" and is marked as a non-autoincrement
 * key, and a long time maps to "timestamp".
 */
package com.pribevo.app.db.domain;

import com.pribevo.app.db.annotation.Column;
import com.pribevo.app.db.annotation.ID;
import com.pribevo.app.db.annotation.TableName;

@TableName("serch_history")
public class SearchHistoryPO {
	
	/**
	 * Because the keyword itself is the key, SeachHistoryDaoImpl looks up existing rows by this
	 * value.
	 */
	@Column("_id")
	@ID(autoincrement=false)
	private String keyWorld;
	@Column("timestamp")
	private long time;
	
	
	public String getKeyWorld() {
		return keyWorld;
	}

	public void setKeyWorld(String keyWorld) {
		this.keyWorld = keyWorld;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	

}
