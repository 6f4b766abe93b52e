/*
 * Holds one news item's fields as strings, each with a plain getter and setter and no checks, so
 * any of them is null until set.
 */
package com.talmetia.ssdm.model;

/**
 * One news item of a get_news page.
 */
public class NewsItems {
	/**
	 * All seven fields share one declaration and start null; the getters return them exactly as
	 * set, with no parsing of newstime and no trimming of text.
	 */
	String newsid, newstitle, newsexcerpt, newscontent, newsauthor, newstime, newsthumb;

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}

	public String getNewsexcerpt() {
		return newsexcerpt;
	}

	public void setNewsexcerpt(String newsexcerpt) {
		this.newsexcerpt = newsexcerpt;
	}

	public String getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}

	public String getNewsauthor() {
		return newsauthor;
	}

	public void setNewsauthor(String newsauthor) {
		this.newsauthor = newsauthor;
	}

	public String getNewstime() {
		return newstime;
	}

	public void setNewstime(String newstime) {
		this.newstime = newstime;
	}

	public String getNewsthumb() {
		return newsthumb;
	}

	public void setNewsthumb(String newsthumb) {
		this.newsthumb = newsthumb;
	}
}
