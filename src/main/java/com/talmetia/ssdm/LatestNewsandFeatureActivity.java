/*
 * Shows a paged list of news items fetched from a web service and opens one in the detail screen
 * when it is tapped. If a network connection is active on create, getnewsdata posts a JSON request
 * for page startrow on a background task and parses the "news" array into NewsItems. Back on the
 * UI thread it appends them to the static newsitemlist and builds a new adapter. Unless the page
 * held fewer than 10 items, it also adds a "Load More" footer that requests the next page. The
 * detail screen reads the same static list by position, so the positions passed in intents must
 * match its order.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.NewsItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNewsandFeatureActivity extends Activity {
	/**
	 * Static so LatestNewsandFeatureDetailActivity can read the item at "newspos"; each setupviews
	 * replaces it with an empty list, so a new instance of this screen drops earlier pages.
	 */
	public static ArrayList<NewsItems> newsitemlist;
	String dailyquotetxt;
	Button btnLoadMore;
	CallWebServiceReader cws;
	ImageButton imgbtnback;
	Activity activity;
	ListView lvnews;
	ProgressDialog pd;
	LinearLayout llimgbtnback;
	private AppAdapter mAdapter;
	/**
	 * Set once a short page arrives and never cleared, so after the last page no further footer is
	 * added.
	 */
	boolean hidefooter = false;
	ContextThemeWrapper themedContext;

	/**
	 * Page number sent as "page"; it only advances on a full page, so a request that fails leaves
	 * it unchanged and Load More asks for the same page again.
	 */
	int startrow = 1;
	/**
	 * List position scrolled to after each load: 0, then 10, 20 and so on, which is the first new
	 * row while every earlier page held 10 items.
	 */
	int selectionrow = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the view to the layout
		setContentView(R.layout.news_and_feature);

		setupviews();

		// add event listeners
		imgbtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}

		});
		llimgbtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});
		lvnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent gotoindex = new Intent(LatestNewsandFeatureActivity.this,
						LatestNewsandFeatureDetailActivity.class);
				// Position indexes newsitemlist directly, as the list has no header views; the
				// detail screen takes the HTML body from "newsdetailstr" and the rest of the item
				// from the static list at "newspos".
				gotoindex.putExtra("newsdetailstr", newsitemlist.get(position).getNewscontent());
				gotoindex.putExtra("newspos", position);
				startActivity(gotoindex);
				overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
			}
		});

	}

	private void setupviews() {

		activity = this;
		cws = new CallWebServiceReader();
		// The Holo dialog theme exists only from API 11, so older devices get the plain light
		// theme for the progress dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(
					activity,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Light_NoTitleBar);
		}
		lvnews = (ListView) this.findViewById(R.id.lvnews);
		imgbtnback = (ImageButton) this.findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) this.findViewById(R.id.llimgbtnback);
		newsitemlist = new ArrayList<NewsItems>();
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo is null with no network, so it is checked first; offline, nothing
		// is requested and the list stays empty with no footer.
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			getnewsdata(startrow);
		}	else {
			Toast.makeText(getApplicationContext(),
					"We can't work without Internet connection.",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void getnewsdata(final int startrowvalue) {
		new AsyncTask<Void, Void, Void>() {
			// The page is parsed into this list on the worker thread; only the UI thread adds it to
			// the list the adapter shows.
			ArrayList<NewsItems> page = new ArrayList<NewsItems>();

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.permitNetwork().build());
				// request the news page from the webservice
				JSONObject json = new JSONObject();
				try {

					try {
						json.put("request", "get_news");
						// For the first load the body is {"request":"get_news","page":1}.
						json.put("page", startrowvalue);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any exception from the call or the logging falls to the outer catch, leaving
					// page empty so onPostExecute appends nothing.
					String responseget = cws.excutePost(json.toString());
					Log.i("response", responseget);

					JSONArray jasondata;
					try {
						JSONObject jsOBJmain = new JSONObject(responseget);
						jasondata = jsOBJmain.getJSONArray("news");

						// a full page of 10 means more may follow; otherwise this is the last page
						if (jasondata.length() >= 10) {
							// The field, not startrowvalue, is advanced: page 1 with 10 items
							// moves startrow to 2 for the next Load More, while a page with 7
							// items sets hidefooter instead.
							startrow = startrow + 1;
						} else {
							hidefooter = true;
						}
						for (int i = 0; i < jasondata.length(); i++) {
							// getString throws on a missing key, which ends the loop; items
							// already parsed stay in page and are still shown.
							JSONObject j = jasondata.getJSONObject(i);
							NewsItems newsitem = new NewsItems();
							newsitem.setNewsid(j.getString("id"));
							newsitem.setNewstitle(j.getString("title"));
							newsitem.setNewsexcerpt(j.getString("excerpt"));
							newsitem.setNewscontent(j.getString("content"));
							newsitem.setNewsauthor(j.getString("author"));
							newsitem.setNewstime(j.getString("time"));
							newsitem.setNewsthumb(j.getString("thumb"));
							page.add(newsitem);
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
				// Pages are appended, not replaced, and a new adapter over the same list is set
				// each time, which resets the scroll; setSelection below restores it.
				newsitemlist.addAll(page);
				mAdapter = new AppAdapter(activity, newsitemlist);

				// the footer goes in before setAdapter: below API 19 only that order wraps the
				// adapter for it
				if (!hidefooter) {
					btnLoadMore = new Button(activity);
					btnLoadMore
							.setBackgroundResource(R.color.home_layout_color);
					btnLoadMore.setText("Load More");
					btnLoadMore.setTextColor(Color.WHITE);
					lvnews.addFooterView(btnLoadMore);
					// Click event for load more

					btnLoadMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The footer is hidden and removed before the request so only one Load
							// More exists at a time; onPostExecute adds a fresh one if more pages
							// remain.
							btnLoadMore.setVisibility(View.GONE);
							lvnews.removeFooterView(btnLoadMore);
							getnewsdata(startrow);
						}
					});
				}
				lvnews.setAdapter(mAdapter);
				lvnews.setSelection(selectionrow);
				// After the loads of pages 1 and 2 the next selection is 20, the first row of page
				// 3.
				selectionrow = selectionrow + 10;

			}

		}.execute();

	}

	@Override
	protected void onDestroy() {
		// A screen rotated or closed while the news load takes its dialog along; the dismiss
		// in onPostExecute then does nothing.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Binds each NewsItems in the shared list to a row: title and excerpt parsed as HTML in the
	 * SHRUTIB.TTF font, time as plain text, thumbnail loaded by Picasso or hidden.
	 */
	class AppAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<NewsItems> item;
		private LayoutInflater inflater = null;
		Typeface typeface;

		public AppAdapter(Activity a, ArrayList<NewsItems> i) {
			activity = a;
			item = i;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The font asset is loaded again for every adapter, and a new adapter is built on each
			// page load.
			typeface = Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF");
		}

		public int getCount() {
			return item.size();
		}

		public Object getItem(int position) {
			// Returns the position as an Integer, not the NewsItems at it.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null)
				v = inflater.inflate(R.layout.single_news_item, null);

			ImageView imgnewsthumb = (ImageView) v
					.findViewById(R.id.imgnewthumb);

			TextView txttitle = (TextView) v.findViewById(R.id.txttitle);
			TextView txttime = (TextView) v.findViewById(R.id.txttime);
			TextView txtexcert = (TextView) v.findViewById(R.id.txtexcert);
			txtexcert.setTypeface(typeface);
			txttitle.setTypeface(typeface);
			TextView newstxtreadmore = (TextView) v
					.findViewById(R.id.newstxtreadmore);
			txttitle.setText(Html.fromHtml(item.get(position).getNewstitle()));
			txttime.setText(item.get(position).getNewstime());
			txtexcert
					.setText(Html.fromHtml(item.get(position).getNewsexcerpt()));
			// Visibility is set in both branches because rows are recycled; a reused row for an
			// item without a thumbnail would otherwise keep showing the earlier image.
			if (!item.get(position).getNewsthumb().equals("")) {
				imgnewsthumb.setVisibility(View.VISIBLE);
				Picasso.get()
						.load(item.get(position).getNewsthumb())
						.error(activity.getResources().getDrawable(
								R.drawable.loading))
						.placeholder(
								activity.getResources().getDrawable(
										R.drawable.loading))
						.into(imgnewsthumb);
			}else{
				imgnewsthumb.setVisibility(View.GONE);
			}

			// The listener is set again on every bind so that it captures this row's position, not
			// the one a recycled view was first built for.
			newstxtreadmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent gotoindex = new Intent(LatestNewsandFeatureActivity.this,
							LatestNewsandFeatureDetailActivity.class);
					gotoindex.putExtra("newsdetailstr", item.get(position).getNewscontent());
					gotoindex.putExtra("newspos", position);
					startActivity(gotoindex);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				}

			});
			return v;
		}
	}
}
