/*
 * Holds one image of a photo album as four strings: full-size URL, thumbnail URL, description and
 * title. Each setter stores its value as given, and each field is null until it is set.
 */
package com.talmetia.ssdm.model;

/**
 * One image of a photo album.
 */
public class PhotoGalleryallItems {
	/**
	 * Nothing here checks that either URL is well formed or present.
	 */
	String photogallery_image_url, photogallery_thumb_url, photogallery_image_description, photogallery_title;

	public String getPhotogallery_image_url() {
		return photogallery_image_url;
	}

	public void setPhotogallery_image_url(String photogallery_image_url) {
		this.photogallery_image_url = photogallery_image_url;
	}

	public String getPhotogallery_thumb_url() {
		return photogallery_thumb_url;
	}

	public void setPhotogallery_thumb_url(String photogallery_thumb_url) {
		this.photogallery_thumb_url = photogallery_thumb_url;
	}

	public void setPhotogallery_image_description(String photogallery_image_description) {
		this.photogallery_image_description = photogallery_image_description;
	}

	public String getPhotogallery_title() {
		return photogallery_title;
	}

	public void setPhotogallery_title(String photogallery_title) {
		this.photogallery_title = photogallery_title;
	}
}
