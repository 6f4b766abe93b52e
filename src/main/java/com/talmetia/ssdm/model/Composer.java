package com.talmetia.ssdm.model;

/**
 * One row of the tithi calendar. date is dd-MM-yyyy; showdate is true for the first row of a date,
 * whose date and weekday are shown, and false for further rows of the same date.
 */
public class Composer {
	public String date;
	public String tithi;
	public boolean showdate;

	public Composer(String date, String day, String samvat, String tithi, boolean showdate) {
		// day and samvat are not kept: the row works out its weekday from date, and the samvat
		// is part of the section title.
		this.date = date;
		this.tithi = tithi;
		this.showdate = showdate;
	}
}
