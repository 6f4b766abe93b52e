/*
 * Lists the albums of one audio section as a grid and opens AudioSingleAlbumListActivity for the
 * tapped album. The section name and id arrive as the "audioalbumname" and "audioalbumsectionid"
 * extras sent by AudioAlbumActivity. setupviews shows the name as the page title and passes the id
 * to getaudiolistdata, which queries audio_albums together with a per-album track count. The
 * resulting list is kept in the static audioAlbumlist and backs the grid adapter. Tapping an album
 * forwards its name, image and id plus the section name, and saves the album name in the shared
 * "albumname" preferences under the key AudioAlbumActivity also writes.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetia.ssdm.adapters.AudioAlbumListGridViewAdapter;
import com.talmetia.ssdm.model.AudioAlbumItems;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.DBHandler;

import java.util.ArrayList;

public class AudioAlbumListActivity extends Activity {

	Activity activity;
	CallWebServiceReader cws;
	SQLiteDatabase db;
	DBHandler dbHandler;
	ImageButton imgbtnback;
	LinearLayout llimgbtnback;
	ProgressDialog pd;
	String responsemsg;
	ContextThemeWrapper themedContext;
	private AudioAlbumListGridViewAdapter audioGridAdapter;

	GridView audiogridview;

	TextView txttitleofpage;

	String sectionname;

	String audioalbumsectionid;

	/**
	 * Static, so it holds the last tapped album index across instances; it is a separate field
	 * from AudioAlbumActivity.audioalbumposition.
	 */
	public static int audioalbumposition = 0;

	/**
	 * Static and replaced on every getaudiolistdata call, so any other instance of this activity
	 * that loads a section overwrites the list seen here.
	 */
	public static ArrayList<AudioAlbumItems> audioAlbumlist;

	SharedPreferences spalbumname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_album_list_page_view);
		setupviews();
		imgbtnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}
		});
		llimgbtnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}
		});
		audiogridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index audioAlbumlist directly, since the adapter wraps that list. The
				// "albumname" extra carries the section name received from the caller.
				Intent intent = new Intent(activity, AudioSingleAlbumListActivity.class);
				audioalbumposition = position;
				intent.putExtra("audioalbumname", audioAlbumlist.get(position).getName());
				intent.putExtra("imageurl", audioAlbumlist.get(position).getImage());
				intent.putExtra("albumname", sectionname);
				intent.putExtra("albumid", audioAlbumlist.get(position).getAlbum_id());
				SharedPreferences.Editor ed = spalbumname.edit();
				// Overwrites the section name AudioAlbumActivity stored under albumnamekey with
				// the album name; the albumsectionid entry written there is left unchanged.
				ed.putString("albumnamekey",audioAlbumlist.get(position).getName());
				ed.commit();
				startActivity(intent);
				overridePendingTransition(R.anim.slid_in,
						R.anim.slid_out);
			}

		});
	}

	/**
	 * Must run after setContentView so the views exist, and before onCreate attaches listeners
	 * that read the fields set here.
	 */
	private void setupviews() {
		activity = this;

		cws = new CallWebServiceReader();
		dbHandler = new DBHandler(activity);
		db = dbHandler.getWritableDatabase();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Light_NoTitleBar);

		}

		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);

		spalbumname = activity.getSharedPreferences("albumname",
				Context.MODE_PRIVATE);

		audiogridview = (GridView) findViewById(R.id.gridViewaudiopage);
		txttitleofpage = (TextView) findViewById(R.id.txttitleofpage);
		
		// If the caller leaves out the section id extra, getStringExtra returns null and
		// String.valueOf turns it into the text "null", so the query matches no section unless one
		// has that literal id, and the grid is empty.
		Intent intent = this.getIntent();
		sectionname = intent.getStringExtra("audioalbumname");

		audioalbumsectionid = intent.getStringExtra("audioalbumsectionid");
		
		txttitleofpage.setText(sectionname);

		// The list must be built before the adapter is created on it.
		getaudiolistdata(audioalbumsectionid);
		audioGridAdapter = new AudioAlbumListGridViewAdapter(activity,
				R.layout.album_list_grid, audioAlbumlist);
		audiogridview.setAdapter(audioGridAdapter);
	}

	private void getaudiolistdata(String sectionid) {
		audioAlbumlist = new ArrayList<AudioAlbumItems>();

		// The correlated subquery counts the rows in audio_album_tracks for each album and exposes
		// the result as Audio_Count; e.g. an album with 12 track rows gets 12, one with none gets
		// 0. Outer rows are limited to undeleted albums of the section and sorted by name.
		String query = "SELECT *," +
				"(SELECT COUNT(album_id) FROM audio_album_tracks AAT WHERE AAT.album_id == OAA.album_id) AS Audio_Count " +
				"FROM audio_albums OAA WHERE is_deleted = 0 AND section_id = ? ORDER BY name";

		Log.i("query:", query);
		// The section id is bound as a parameter.
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(sectionid) });
		// The activity, not this method, closes the managed cursor.
		startManagingCursor(c);
		while (c.moveToNext()) {
			AudioAlbumItems dataInsert = new AudioAlbumItems();
			String id = c.getString(c.getColumnIndex("album_id"));
			String name = c.getString(c.getColumnIndex("name"));
			String image = c.getString(c.getColumnIndex("image"));
			String is_deleted = c.getString(c.getColumnIndex("is_deleted"));
			String section = c.getString(c.getColumnIndex("section_id"));
			// The integer count is read back as a string for the item's audio_count.
			String audio_count = c.getString(c.getColumnIndex("Audio_Count"));

			dataInsert.setAlbum_id(id);
			dataInsert.setName(name);
			dataInsert.setImage(image);
			dataInsert.setIs_deleted(is_deleted);
			dataInsert.setSection_id(section);
			dataInsert.setAudio_count(audio_count);

			audioAlbumlist.add(dataInsert);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper opened in setupviews, along with the db handle taken from it.
		dbHandler.close();
	}
}
