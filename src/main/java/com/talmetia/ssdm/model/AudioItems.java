package com.talmetia.ssdm.model;

/**
 * Element type of AudioAlbumActivity.audiodatalist. Nothing fills that list, so the class has no
 * members.
 */
public class AudioItems {
}
