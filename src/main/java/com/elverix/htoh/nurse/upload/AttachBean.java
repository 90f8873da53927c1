package com.elverix.htoh.nurse.upload;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Reply of attachment/upload: the saved attachment's id and server path.
 */
public class AttachBean extends ObjectRequest<AttachBean> {

	private int id;
	private String path;

	/**
	 * A primitive int, so it reads 0 when the reply has no id.
	 */
	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
