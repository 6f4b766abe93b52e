package com.talmetia.ssdm.model;

/**
 * One entry of suvichar.xml: its date (yyyy-MM-dd) and the quote for that day.
 */
public class TithiCalendarItems {
	private String date;
	private String suvichar;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSuvichar() {
		return suvichar;
	}

	public void setSuvichar(String suvichar) {
		this.suvichar = suvichar;
	}
}
