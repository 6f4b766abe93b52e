package com.talmetia.ssdm.model;

/**
 * One row of audio_sections: a top-level audio section shown in the sections grid.
 */
public class AudioSectionItems {

	String section_id;
	String name;
	String image;
	String is_deleted;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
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
}
