/*
 * Carousel image entry with an image path and a link. As an ArrayRequest<AdPic>, it can also carry
 * a loaded list of such entries in results.
 */
package com.lanrefen.healson.view.autovp;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 轮播广告图片
 */
public class AdPic extends ArrayRequest<AdPic> {
	/**
	 * Path under BASE_URL_RES; empty for the placeholder.
	 */
	private String imgUrl;
	private String linkUrl;

	public AdPic() {
	}

	public AdPic(String imgUrl, String linkUrl) {
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
