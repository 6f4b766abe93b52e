/*
 * Walks the pull parser's events once, creating a TithiCalendarItems at each item start tag and
 * appending it to the list when that element closes. A start tag clears the buffered text and a
 * text event replaces it. A date or suvichar end tag then stores that text, trimmed, on the
 * current item.
 */
package com.talmetia.ssdm.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the daily quotes of suvichar.xml:
 * <pre>
 * &lt;suvichars&gt;
 *     &lt;item&gt;
 *         &lt;date&gt;yyyy-MM-dd&lt;/date&gt;
 *         &lt;suvichar&gt;the quote&lt;/suvichar&gt;
 *     &lt;/item&gt;
 * &lt;/suvichars&gt;
 * </pre>
 * Entries keep the file's order. The stream is closed when parsing ends.
 */
public class XmlPullParserHandler {
	/**
	 * Kept between calls, so a second parse on the same handler appends to and returns the same
	 * list.
	 */
	private ArrayList<TithiCalendarItems> items = new ArrayList<TithiCalendarItems>();
	private TithiCalendarItems item;
	private String text;

	public ArrayList<TithiCalendarItems> parse(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; only the tag cases below read it.
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("item")) {
						item = new TithiCalendarItems();
					}
					// Reset on every start tag, so an empty date element stores an empty string
					// rather than the previous element's text.
					text = "";
					break;

				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("item")) {
						// Added only when the item closes, so its children are already read; an
						// item with no date or suvichar child is still added, with that field
						// null.
						items.add(item);
					} else if (item != null && tagname.equalsIgnoreCase("date")) {
						item.setDate(text.trim());
					} else if (item != null && tagname.equalsIgnoreCase("suvichar")) {
						item.setSuvichar(text.trim());
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the caller's stream in every case, so it cannot be read again after parse.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return items;
	}
}
