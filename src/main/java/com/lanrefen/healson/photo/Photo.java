package com.lanrefen.healson.photo;

/**
 * An image of the gallery grid and whether it is selected.
 */
public class Photo {

	private String path;
	/**
	 * Starts false, so a new Photo is unselected.
	 */
	private boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
