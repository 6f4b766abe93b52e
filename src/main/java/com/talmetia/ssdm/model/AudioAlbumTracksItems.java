/*
 * Plain holder of one track's fields as text, filled through setters; name, url and album_id can
 * be read back.
 */
package com.talmetia.ssdm.model;

/**
 * One row of audio_album_tracks: a track of an album, played from its url.
 */
public class AudioAlbumTracksItems {

	String track_id;
	String name;
	String url;
	String is_deleted;
	/**
	 * Holds the album_id of the album row the track belongs to, kept as text rather than a number.
	 */
	String album_id;

	public void setTrack_id(String track_id) {
		this.track_id = track_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}
}
