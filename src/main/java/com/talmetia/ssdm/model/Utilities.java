package com.talmetia.ssdm.model;

/**
 * Player helper held by AudioSingleAlbumListActivity. The screen only constructs it; time
 * formatting is done by UtilFunctions.getDuration.
 */
public class Utilities {
}
