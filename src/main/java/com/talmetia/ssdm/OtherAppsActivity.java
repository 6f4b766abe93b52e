/*
 * Shows one row per app, pairing each name with its package by index, and reacts to a tap on a
 * row. The list has as many rows as the shorter of the two resource arrays, so every position
 * handed to the click listener or to getView is within both arrays. A tap launches the package
 * through its launch intent when one exists and otherwise opens a market: details link, with a
 * toast when no activity can handle it.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists the other apps from the other_app_names and other_app_packages arrays. A tap opens the
 * app when it is installed, otherwise its store listing through the market: scheme.
 */
public class OtherAppsActivity extends Activity {
	Activity activity;
	LinearLayout llimgbtnback;
	ImageButton imgbtnback;
	TextView txttitleofpage;
	ListView otherappslist;
	/**
	 * Parallel arrays filled in setupviews; they must be set before the adapter is attached, since
	 * getCount reads their lengths.
	 */
	String[] appnames, apppackages;
	OtherAppsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_apps_page_view);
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

		otherappslist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An installed app without a launcher entry has no launch intent, so it is
				// treated as not installed.
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(apppackages[position]);
				if (LaunchIntent != null) {
					startActivity(LaunchIntent);
				} else {
					try {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apppackages[position]));
						startActivity(marketIntent);
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					} catch (ActivityNotFoundException e) {
						// Reached when startActivity finds nothing on the device that handles the
						// market: scheme; the user gets a toast instead of a crash.
						Toast.makeText(activity, "No app store found.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key leaves with the same slide as the on-screen back controls.
		overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
	}

	private void setupviews() {
		activity = this;
		txttitleofpage = (TextView) findViewById(R.id.txttitleofpage);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		otherappslist = (ListView) findViewById(R.id.otherappslist);
		txttitleofpage.setText("Other Apps");
		// Both arrays are read in the same order: the name at i belongs to the package at i.
		appnames = getResources().getStringArray(R.array.other_app_names);
		apppackages = getResources().getStringArray(R.array.other_app_packages);
		mAdapter = new OtherAppsAdapter(activity);
		otherappslist.setAdapter(mAdapter);
	}

	class OtherAppsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public OtherAppsAdapter(Activity a) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// If the arrays differ in length, for example 5 names and 4 packages, only 4 rows are
			// shown, so no row reads past either array.
			return Math.min(appnames.length, apppackages.length);
		}

		public String getItem(int position) {
			// Returns the package, not the display name.
			return apppackages[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a row view when the list offers one and inflates only when it does not; both
			// texts are set every time, so a reused row shows the current position's app.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.single_other_app, parent, false);
			}
			TextView txtappname = (TextView) vi.findViewById(R.id.txtappname);
			TextView txtapppackage = (TextView) vi.findViewById(R.id.txtapppackage);
			txtappname.setText(appnames[position]);
			txtapppackage.setText(apppackages[position]);
			return vi;
		}
	}
}
