package com.talmetia.ssdm.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local audio catalogue, filled by the splash from get_audio_update. Each table's id is its
 * primary key, so the splash's INSERT OR REPLACE replaces a changed row instead of adding a second
 * one. sort_id is kept as the text the service sends; the screens cast it to sort numerically.
 */
public class DBHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "ssdm_audio.db";

	private static final String CREATE_AUDIO_SECTIONS = "CREATE TABLE audio_sections ("
			+ "section_id INTEGER PRIMARY KEY, name TEXT, image TEXT, "
			+ "is_deleted INTEGER DEFAULT 0, sort_id TEXT)";

	private static final String CREATE_AUDIO_ALBUMS = "CREATE TABLE audio_albums ("
			+ "album_id INTEGER PRIMARY KEY, name TEXT, image TEXT, "
			+ "is_deleted INTEGER DEFAULT 0, section_id INTEGER, sort_id TEXT)";

	private static final String CREATE_AUDIO_ALBUM_TRACKS = "CREATE TABLE audio_album_tracks ("
			+ "track_id INTEGER PRIMARY KEY, name TEXT, url TEXT, "
			+ "is_deleted INTEGER DEFAULT 0, album_id INTEGER, sort_id TEXT)";

	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_AUDIO_SECTIONS);
		db.execSQL(CREATE_AUDIO_ALBUMS);
		db.execSQL(CREATE_AUDIO_ALBUM_TRACKS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists so far; a later version starts its tables over.
		db.execSQL("DROP TABLE IF EXISTS audio_sections");
		db.execSQL("DROP TABLE IF EXISTS audio_albums");
		db.execSQL("DROP TABLE IF EXISTS audio_album_tracks");
		onCreate(db);
	}
}
