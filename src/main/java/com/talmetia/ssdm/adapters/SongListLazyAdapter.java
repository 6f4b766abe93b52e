/*
 * Shows album tracks as rows with a name and a download button, and queues track downloads through
 * the system DownloadManager. getView binds each row and hides the button when the track name is
 * already in UtilFunctions.split_mp3File_ArrayList. A tap checks connectivity and, on API 23+, the
 * storage permission, then hands the row position to download_AudioFile. On an AsyncTask, that
 * method reads the title and path at the same position in PlayerConstants.SONGS_LIST. It passes
 * them through download_varta and takeStorageLocation_new to download_process, which queues
 * "<trimmed title>.mp3" into the public Downloads folder unless that file already exists.
 */
package com.talmetia.ssdm.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.ssdm.R;
import com.talmetia.ssdm.model.AudioAlbumTracksItems;
import com.talmetia.ssdm.model.ConnectionDetector;
import com.talmetia.ssdm.util.MediaItem;
import com.talmetia.ssdm.util.PlayerConstants;
import com.talmetia.ssdm.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;

public class SongListLazyAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<AudioAlbumTracksItems> songlist;
	private LayoutInflater inflater=null;
	/**
	 * Static, so every adapter instance shares it, and each background download task overwrites it
	 * with the item it reads.
	 */
	static MediaItem data;	
	ConnectionDetector cd;
	boolean isInternetPresent=false;
	private DownloadManager dm;
	/**
	 * Built once in the constructor from the API level; it only themes the permission dialog.
	 */
	ContextThemeWrapper themedContext;
	/**
	 * Holds the id returned by the most recent enqueue and is set only when a request is actually
	 * queued.
	 */
	private long downloadReference;

	private static final String FOLDER_NAME = "SSDM/Audio_Files";
	
	public SongListLazyAdapter(Activity a, ArrayList<AudioAlbumTracksItems> songlist) {
		activity = a;		
		this.songlist=songlist;		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        // Honeycomb+ theme
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);	       
	    } else {
	        // Pre-Honeycomb theme
	    	themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);	        
	    }		
	}

	public int getCount() {
		return (songlist.size());
	}

	/**
	 * Returns the boxed position, not the track, so callers get an Integer.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// A recycled row is reused as is, so its text, button visibility and click listener are
		// all reset below on every bind.
		if (convertView == null){
						
			vi = inflater.inflate(R.layout.row_song_list, null);
		}
			
		TextView txt_song_name = (TextView)vi.findViewById(R.id.txtsongname);
		final ImageView imgBtn_download =(ImageView) vi.findViewById(R.id.imgdownload);		

		txt_song_name.setText(songlist.get(position).getName());

		// Visibility is set in both branches because a recycled row still carries the previous
		// track's state.
		if (UtilFunctions.split_mp3File_ArrayList.contains(songlist.get(position).getName())) {

			imgBtn_download.setVisibility(View.GONE);
		}else {

			imgBtn_download.setVisibility(View.VISIBLE);
		}
		
		imgBtn_download.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Connectivity is checked fresh on each tap, not once when the row is bound.
				cd = new ConnectionDetector(activity);
				isInternetPresent = cd.isConnectingToInternet();

				// Below API 23, storage permission is granted at install, so no runtime check is
				// made. The dialog only informs the user and requests nothing; no download starts.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					// With the permission granted, control falls through to the connectivity check
					// below.
					if (checkPermission()) {

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
						builder.setTitle("permission request!");
						builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
						builder.setCancelable(false);
						builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

							}
						});

						AlertDialog alert = builder.create();
						alert.show();
						return;
					}

				}

				if (isInternetPresent) {

					download_AudioFile(position, songlist.get(position).getAlbum_id());
					Toast.makeText(activity, "Audio Track Downloading.", Toast.LENGTH_LONG).show();
					// The button is hidden right after queuing, so this row cannot queue the track
					// again until it is bound again.
					imgBtn_download.setVisibility(View.GONE);
				} else {

					// This handler already runs on the UI thread, so the toast is shown at once.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
						}
					});

				}
			}

		});
		return vi;
	}
	
	private boolean checkPermission() {
		
		int writeLocalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The result is true only when WRITE_EXTERNAL_STORAGE is granted; no other permission is
		// tested.
		return (writeLocalStorage == PackageManager.PERMISSION_GRANTED);
		
	}
	
	/**
	 * The position indexes PlayerConstants.SONGS_LIST, not this adapter's songlist, so the two
	 * lists must share the same order for the tapped track to be the one fetched.
	 */
	private void download_AudioFile(final int position, final String album_id) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {

				// This runs off the UI thread, and the item read here lands in the shared static
				// data field.
				data = PlayerConstants.SONGS_LIST.get(position);
				String vartaname = data.getTitle();
				String varta_sss_mp3_path = data.getPath();
				Log.i("URL Path: ", "URL Path: " + varta_sss_mp3_path);

				download_varta(varta_sss_mp3_path, vartaname,album_id);

				return null;
			}
		}.execute();
	}


	private void download_varta(String varta_sss_mp3_path, String vartaname, String album_id) {

		takeStorageLocation_new(FOLDER_NAME, varta_sss_mp3_path, vartaname,album_id,activity.getApplicationContext());
	}

	private void takeStorageLocation_new(String folderName, String varta_sss_mp3_path, String vartaname, String album_id, Context context) {

		File internalStorageDir = context.getFilesDir();

		File directory_new = new File(internalStorageDir, folderName);

		download_process(varta_sss_mp3_path, vartaname,album_id);
	}


	private void download_process(String varta_sss_mp3_path, String vartaname,String album_id) {

		// The request allows Wi-Fi and mobile networks but not roaming.
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri uri_download = Uri.parse(varta_sss_mp3_path);
		DownloadManager.Request request = new DownloadManager.Request(uri_download);

		request.setDescription(vartaname + " Audio Varta Downloading...");

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

		request.setAllowedOverRoaming(false);

		request.setTitle(vartaname);
		// Trimming makes the exists check and the saved name agree; for example, " Song A " is
		// checked and saved as "Song A.mp3".
		String vartaname_store = vartaname.trim();

		File mp3file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), vartaname_store + ".mp3");
		boolean alreadydownloaded = mp3file.exists();

		// Skip the download when the file is already in Downloads
		if (alreadydownloaded) {

			Log.i("Downld Process in if :", vartaname_store);
		} else {

			Log.i("Downld Process Vartaname:", vartaname_store);

			// The destination is set only on this path, so when the file exists the built request
			// is never queued.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, vartaname_store + ".mp3");

			downloadReference = dm.enqueue(request);
		}
	}
}
