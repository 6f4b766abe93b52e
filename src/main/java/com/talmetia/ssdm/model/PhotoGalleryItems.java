/*
 * Holds one photo album as four text fields and the list of its images, each set through its own
 * setter. galleryimagecount is stored text and is never derived from the list, so the two can
 * disagree if they are set separately.
 */
package com.talmetia.ssdm.model;

import java.util.ArrayList;

/**
 * One photo album: its name, preview image, description, image count (as text) and images.
 */
public class PhotoGalleryItems {
	String galleryalbumname, photogallerypreviewimgurl, galleryalbumdesc, galleryimagecount;
	/**
	 * Stays null until setPhotoGalleryallItemslist is called; the list is stored as given, not
	 * copied, so the caller's later changes show here.
	 */
	ArrayList<PhotoGalleryallItems> photoGalleryallItemslist;

	public String getGalleryalbumname() {
		return galleryalbumname;
	}

	public void setGalleryalbumname(String galleryalbumname) {
		this.galleryalbumname = galleryalbumname;
	}

	public String getPhotogallerypreviewimgurl() {
		return photogallerypreviewimgurl;
	}

	public void setPhotogallerypreviewimgurl(String photogallerypreviewimgurl) {
		this.photogallerypreviewimgurl = photogallerypreviewimgurl;
	}

	public void setGalleryalbumdesc(String galleryalbumdesc) {
		this.galleryalbumdesc = galleryalbumdesc;
	}

	public String getGalleryimagecount() {
		return galleryimagecount;
	}

	public void setGalleryimagecount(String galleryimagecount) {
		this.galleryimagecount = galleryimagecount;
	}

	public ArrayList<PhotoGalleryallItems> getPhotoGalleryallItemslist() {
		return photoGalleryallItemslist;
	}

	public void setPhotoGalleryallItemslist(ArrayList<PhotoGalleryallItems> photoGalleryallItemslist) {
		this.photoGalleryallItemslist = photoGalleryallItemslist;
	}
}
