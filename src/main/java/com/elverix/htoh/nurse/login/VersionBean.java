/*
 * Carries the version string, its description and the download url of an update. None of these has
 * a setter, so they are filled from outside this class.
 */
package com.elverix.htoh.nurse.login;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * 版本更新信息，results为空表示没有新版本
 */
public class VersionBean extends ObjectRequest<VersionBean> {
	private String version;
	private String verDesc;
	private String url;

	public String getVersion() {
		return version;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public String getUrl() {
		return url;
	}

}
