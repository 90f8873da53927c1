/*
 * Plain row object for a cached request. Each field carries DBFiledAnnotation and has a getter and
 * setter, so the row can be written to its table and read back field by field.
 */
package com.lanrefen.healson.db.cache;

import com.lanrefen.healson.db.utils.DBFiledAnnotation;

/**
 * Row of T_urlcache: the raw JSON of a request, keyed by url and params.
 */
public class UrlCache {

	/**
	 * _id is a primitive int, so a row that was never saved reads as 0.
	 */
	@DBFiledAnnotation
	private int _id;
	@DBFiledAnnotation
	private String url;
	@DBFiledAnnotation
	private String params;
	/**
	 * This class stores overdue and cacheTime as given and checks neither of them.
	 */
	@DBFiledAnnotation
	private long overdue;
	@DBFiledAnnotation
	private long cacheTime;
	@DBFiledAnnotation
	private String json;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public long getOverdue() {
		return overdue;
	}

	public void setOverdue(long overdue) {
		this.overdue = overdue;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
