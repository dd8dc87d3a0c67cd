/*
 * Maps a saved news item for DAOSupport, keyed by its url.
 */
package com.pribevo.app.db.domain;

import com.pribevo.app.db.annotation.Column;
import com.pribevo.app.db.annotation.ID;
import com.pribevo.app.db.annotation.TableName;

/**
 * 新闻收藏: the page's url is the key.
 */
@TableName("news_favorite")
public class NewsFavoritePO {

	@Column("_id")
	@ID(autoincrement=false)
	private String url;
	@Column("title")
	private String title;
	/**
	 * The field is named time but the column is timestamp; being a long, it is read back with
	 * getLong.
	 */
	@Column("timestamp")
	private long time;


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
