/*
 * Shows the audio sections stored in the local SQLite table audio_sections as a grid, and opens
 * AudioAlbumListActivity for the tapped section. onCreate calls setupviews, which opens the
 * database through DBHandler, reads the rows with getaudiolistdata and binds them to the grid
 * adapter before any listener is attached. A tap passes the chosen name and section id as intent
 * extras and also stores them in the private "albumname" shared preferences. The tapped position
 * is kept in the static audioalbumposition, and the database helper is closed in onDestroy.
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

import com.talmetia.ssdm.adapters.AudioAlbumGridViewAdapter;
import com.talmetia.ssdm.model.AudioItems;
import com.talmetia.ssdm.model.AudioSectionItems;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.DBHandler;

import java.util.ArrayList;

public class AudioAlbumActivity extends Activity {

	Activity activity;
	CallWebServiceReader cws;
	SQLiteDatabase db;
	DBHandler dbHandler;
	ImageButton imgbtnback;
	LinearLayout llimgbtnback;
	ProgressDialog pd;
	String responsemsg;
	ContextThemeWrapper themedContext;
	private AudioAlbumGridViewAdapter audioGridAdapter;

	GridView audiogridview;

	/**
	 * Index of the last tapped section; being static, it is shared by every instance and outlives
	 * this activity.
	 */
	public static int audioalbumposition = 0;
	public static ArrayList<AudioItems> audiodatalist;
	ArrayList<AudioSectionItems> audioSectionList;

	SharedPreferences spalbumname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_album_page_view);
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
		// The grid position indexes audioSectionList directly because the adapter was built on
		// that same list; e.g. tapping the third cell (position 2) sends the row with the
		// third-lowest sort_id.
		audiogridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, AudioAlbumListActivity.class);
				audioalbumposition = position;
				intent.putExtra("audioalbumname", audioSectionList.get(position).getName());
				intent.putExtra("audioalbumsectionid", audioSectionList.get(position).getSection_id());
				SharedPreferences.Editor ed = spalbumname.edit();
				ed.putString("albumnamekey", audioSectionList.get(position).getName());
				ed.putString("albumsectionid", audioSectionList.get(position).getSection_id());
				// commit writes synchronously, so the preferences already hold the chosen section
				// when the next activity starts.
				ed.commit();
				startActivity(intent);
				overridePendingTransition(R.anim.slid_in,
						R.anim.slid_out);
			}

		});
	}

	/**
	 * Must run after setContentView, or the findViewById calls return null, and before onCreate
	 * attaches listeners, since those use the fields set here.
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
		// The list must be filled before the adapter is constructed with it; an empty table simply
		// gives an empty grid.
		getaudiolistdata();
		audioGridAdapter = new AudioAlbumGridViewAdapter(activity,
				R.layout.audio_row_grid, audioSectionList);
		audiogridview.setAdapter(audioGridAdapter);
	}

	private void getaudiolistdata() {
		audioSectionList = new ArrayList<AudioSectionItems>();
		// CAST to INTEGER sorts numerically, so a sort_id of "10" comes after "9" rather than
		// after "1" as text ordering would put it.
		String query = "SELECT * FROM audio_sections WHERE is_deleted = 0 ORDER BY CAST(sort_id AS  INTEGER)";

		Log.i("album", query);
		Cursor c = db.rawQuery(query, null);
		// Ties the cursor to the activity lifecycle so the activity closes it; it is not closed
		// here.
		startManagingCursor(c);
		while (c.moveToNext()) {
			AudioSectionItems dataInsert = new AudioSectionItems();
			String id = c.getString(c.getColumnIndex("section_id"));
			String name = c.getString(c.getColumnIndex("name"));
			String image = c.getString(c.getColumnIndex("image"));
			String is_deleted = c.getString(c.getColumnIndex("is_deleted"));
			
		
			dataInsert.setSection_id(id);
			dataInsert.setName(name);
			dataInsert.setImage(image);
			dataInsert.setIs_deleted(is_deleted);
			
			audioSectionList.add(dataInsert);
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
