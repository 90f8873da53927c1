/*
 * Callback for a compression job: the output path on success, or a message on failure.
 */
package com.lanrefen.healson.bitmap;

public interface CompressListener {
	public void onSuccess(String path);

	public void onFaild(String error);
}
