/*
 * Lists publications fetched from a web service, and lets the user download each one as a PDF into
 * a folder on external storage and open it once the file exists. setupviews binds the views and
 * starts getebooklistdata only when a network is connected. Its AsyncTask posts a JSON request and
 * fills ebookdatalist in the background, then attaches an EbookAdapter in onPostExecute. Each row
 * shows a cover through ImageLoader and a download icon that is hidden once the file exists.
 * Tapping the icon checks the storage permission and then calls download_varta, then
 * takeStorageLocation_new, then download_process, which queues the file with the system
 * DownloadManager. Tapping a row opens MagazineViewActivity only if the PDF is already on disk.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.EbooksItems;
import com.talmetia.ssdm.model.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbooksActivity extends Activity {
	Activity activity;
	CallWebServiceReader cws;
	GridView audiogridview;
	ArrayList<EbooksItems> ebookdatalist;
	ProgressDialog pd;
	LinearLayout llimgbtnback;
	ImageButton imgbtnback;
	ListView magazinelist;
	String responsemsg;
	TextView txttitleofpage;
	/**
	 * A folder path relative to external storage; onItemClick, getView and download_process each
	 * rebuild the same full path from it, so they must all agree for the existence checks to find
	 * a downloaded file.
	 */
	String FOLDER_NAME;
	EbookAdapter mAdapter;
	/**
	 * Id returned by enqueue for the most recent download; each new download overwrites it.
	 */
	private long downloadReference;
	DownloadManager dm;
	ContextThemeWrapper themedContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_page_view);
		setupviews();
		imgbtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});
		llimgbtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});

		magazinelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The path is the external storage root, then FOLDER_NAME, then the book name plus
				// ".pdf"; for a book named "X" that is <root>/SSDM/Ebooks/X.pdf.
				File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + ebookdatalist.get(position).getEbookname() + ".pdf");
				if (file.exists()) {
					Intent magazineintent = new Intent(activity, MagazineViewActivity.class);
					magazineintent.putExtra("magazinename", ebookdatalist.get(position).getEbookname());
					startActivity(magazineintent);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				} else {
					Toast.makeText(themedContext, "You have to Download File to Open.", 1000).show();
				}
			}
		});
	}

	private void setupviews() {
		activity = this;
		cws = new CallWebServiceReader();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}
		txttitleofpage = (TextView) findViewById(R.id.txttitleofpage);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		magazinelist = (ListView) findViewById(R.id.magazinelist);
		txttitleofpage.setText("E-Books");
		FOLDER_NAME = "SSDM/Ebooks";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Requires an active network that reports both available and connected; otherwise only a
		// toast shows and the list never gets an adapter.
		if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
			getebooklistdata();
		} else {
			Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
		}
	}

	private void getebooklistdata() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A fresh list for each load, so repeated calls do not add duplicates; it is
				// non-null from here on, so onPostExecute can always build the adapter.
				ebookdatalist = new ArrayList<EbooksItems>();
				// Permits network access for the thread this task runs on.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
				StrictMode.setThreadPolicy(policy);
				JSONObject jobj = new JSONObject();
				try {
					try {
						jobj.put("request", "get_publications");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The request body is {"request":"get_publications"}, and the reply must hold
					// a "publications" array whose objects have "name", "url" and "image" strings.
					String response = cws.excutePost(jobj.toString());
					Log.i("response", response);
					JSONObject object;
					try {
						object = new JSONObject(response);
						JSONArray publicationsarray = object.getJSONArray("publications");
						// A JSONException on any item ends the loop early, and the items added
						// before it stay in the list.
						for (int i = 0; i < publicationsarray.length(); i++) {
							JSONObject publication = publicationsarray.getJSONObject(i);
							EbooksItems ebooksitems = new EbooksItems();
							ebooksitems.setEbookname(publication.getString("name"));
							// Spaces become %20 so the URL parses for downloading and image
							// loading; for example "a b.pdf" becomes "a%20b.pdf". No other
							// characters are encoded.
							ebooksitems.setEbookurl(publication.getString("url").replace(" ", "%20"));
							ebooksitems.setBookimage(publication.getString("image").replace(" ", "%20"));
							ebookdatalist.add(ebooksitems);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();
				mAdapter = new EbookAdapter(activity, ebookdatalist);
				magazinelist.setAdapter(mAdapter);
			}

		}.execute();
	}

	/**
	 * Adapter over the publication list; items is the same list object that the background task
	 * built.
	 */
	class EbookAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Activity activity;
		private ArrayList<EbooksItems> items;
		ImageLoader imageLoader;

		public EbookAdapter(Activity a, ArrayList<EbooksItems> items) {
			activity = a;
			this.items = items;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(this.activity.getApplicationContext());
		}

		public int getCount() {
			return items.size();
		}

		public EbooksItems getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a recycled row when one is given; the text, image, icon visibility and
			// listener are all set again below, so no values carry over from another position.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.single_ebook, null);
			}
			ImageView img = (ImageView) vi.findViewById(R.id.image);
			TextView txtmagazinename = (TextView) vi.findViewById(R.id.txtmagazinename);
			final ImageView imgdownload = (ImageView) vi.findViewById(R.id.imgdownload);
			txtmagazinename.setText(items.get(position).getEbookname());
			File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + items.get(position).getEbookname() + ".pdf");
			imageLoader.DisplayImage(items.get(position).getBookimage(), img);
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not the icon
			// shows.
			if (file.exists()) {
				imgdownload.setVisibility(View.INVISIBLE);
			} else {
				imgdownload.setVisibility(View.VISIBLE);
			}
			// A new listener is set on each bind, and it captures the position and the icon of the
			// row being bound now.
			imgdownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Runtime permission checks apply only from Marshmallow on; earlier versions
					// skip straight to the download.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (!checkPermission()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
							builder.setTitle("permission request!");
							builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
							builder.setCancelable(false);
							builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
							// Without the permission the download cannot be written, so none starts.
							return;
						}
					}
					// Passes the URL, the book name (used as the file name) and the icon, so the
					// icon can be hidden once the download is queued.
					download_varta(items.get(position).getEbookurl(), items.get(position).getEbookname(), imgdownload);
				}
			});
			return vi;
		}
	}

	/**
	 * Only reports whether WRITE_EXTERNAL_STORAGE is granted; it does not request it, and the
	 * caller just points the user to Settings.
	 */
	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	protected void download_varta(String varta_url, String name, ImageView imgdownload) {
		takeStorageLocation_new(FOLDER_NAME, varta_url, name, imgdownload);
	}

	/**
	 * Creates folderName under the storage directory if it is missing, including parent folders
	 * through mkdirs, then starts the download; every branch ends in download_process.
	 */
	public void takeStorageLocation_new(String folderName, String varta_url, String fileName, ImageView imgdownload) {
		if (Environment.getDataDirectory().equals("mounted")) {
			File dir = Environment.getDataDirectory();
			File file = new File(dir, folderName);
			if (file.exists()) {
				download_process(varta_url, fileName, imgdownload);
			} else {
				file.mkdirs();
				download_process(varta_url, fileName, imgdownload);
			}
		} else {
			File folder = Environment.getExternalStorageDirectory();
			File file = new File(folder.getAbsolutePath() + "/" + folderName);
			if (file.exists()) {
				System.out.println("SDcard Directory Exists Path: " + file.toString());
				download_process(varta_url, fileName, imgdownload);
			} else {
				file.mkdirs();
				download_process(varta_url, fileName, imgdownload);
			}
		}
	}

	private void download_process(String varta_url, String fileName, ImageView imgdownload) {
		File file1 = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName + ".pdf");
		// Checked again here, so nothing is queued when the PDF is already on disk.
		if (!file1.exists()) {
			dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			Request request = new Request(Uri.parse(varta_url));
			// Allows Wi-Fi or mobile data, but not roaming.
			request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(fileName);
			request.setDescription(fileName + "  Downloading...");
			// The destination is the public external directory plus "/SSDM/Ebooks/<name>.pdf", the
			// same path the existence checks build.
			request.setDestinationInExternalPublicDir("/" + FOLDER_NAME, fileName + ".pdf");
			downloadReference = dm.enqueue(request);
			// Hides the icon as soon as the download is queued, before it finishes; a later rebind
			// in getView shows it again if the file is not there yet.
			imgdownload.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// A screen rotated or closed while the books load takes its dialog along; the dismiss
		// in onPostExecute then does nothing.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
