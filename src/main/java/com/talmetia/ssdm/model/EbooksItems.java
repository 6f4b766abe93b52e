package com.talmetia.ssdm.model;

/**
 * One publication: its name (also the stored PDF's file name), PDF URL and cover image.
 */
public class EbooksItems {
	String ebookname, ebookurl, bookimage;

	public String getEbookname() {
		return ebookname;
	}

	public void setEbookname(String ebookname) {
		this.ebookname = ebookname;
	}

	public String getEbookurl() {
		return ebookurl;
	}

	public void setEbookurl(String ebookurl) {
		this.ebookurl = ebookurl;
	}

	public String getBookimage() {
		return bookimage;
	}

	public void setBookimage(String bookimage) {
		this.bookimage = bookimage;
	}
}
