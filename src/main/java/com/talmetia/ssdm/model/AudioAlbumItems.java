/*
 * Holds one album's fields exactly as set, all as text; only the id, name, image and track count
 * can be read back.
 */
package com.talmetia.ssdm.model;

/**
 * One row of audio_albums together with its track count (Audio_Count).
 */
public class AudioAlbumItems {

	/**
	 * Every field is a String, ids and audio_count included, so a caller that compares them as
	 * numbers must parse them first.
	 */
	String album_id;
	String name;
	String image;
	String is_deleted;
	String section_id;
	String audio_count;

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getAudio_count() {
		return audio_count;
	}

	public void setAudio_count(String audio_count) {
		this.audio_count = audio_count;
	}
}
