package com.lanrefen.healson.db.user;

import com.lanrefen.healson.db.utils.DBFiledAnnotation;

/**
 * The logged-in user, as sent in the login reply and kept in T_usercache.
 */
public class UserCache {

	@DBFiledAnnotation
	private int id;
	/** 0 for a plain user row (not tied to a cached url) */
	@DBFiledAnnotation
	private int cacheUrlId;
	@DBFiledAnnotation
	private String username;
	@DBFiledAnnotation
	private String password;
	/**
	 * Carries no DBFiledAnnotation, so it is not a T_usercache column. No setter here writes it.
	 */
	private String md5PassWord;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCacheUrlId() {
		return cacheUrlId;
	}

	public void setCacheUrlId(int cacheUrlId) {
		this.cacheUrlId = cacheUrlId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMd5PassWord() {
		return md5PassWord;
	}
}
