package com.talmetia.ssdm.model;

import android.graphics.Bitmap;

/**
 * One home tile: its image and its name.
 */
public class ImageItem {
	private Bitmap image;
	private String title;

	public ImageItem(Bitmap image, String title) {
		super();
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
