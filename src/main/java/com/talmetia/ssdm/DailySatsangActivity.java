/*
 * Shows one saying for the current day, read from a bundled XML asset and matched by date.
 * onCreate loads the layout, then setupviews binds the views, applies a font from assets and
 * starts getquotedata. getquotedata is an AsyncTask whose background step parses the asset and
 * picks the entry dated today. That text passes to onPostExecute through the dailyquotetxt field,
 * and onPostExecute puts it on screen. Both back controls close the screen with a slide animation.
 * The share button sends whatever text the quote view holds through a system chooser.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.TithiCalendarItems;
import com.talmetia.ssdm.model.XmlPullParserHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DailySatsangActivity extends Activity {
	/**
	 * Static, so the parsed list outlives this activity and any class can reach it; each load
	 * replaces it.
	 */
	public static ArrayList<TithiCalendarItems> tithicalendardatalist;
	LinearLayout llimgbtnback;
	ImageButton imgbtnback, imgbuttonshare;
	TextView txtdailyquote;
	Activity activity;
	ProgressDialog pd;
	ContextThemeWrapper themedContext;
	CallWebServiceReader cws;
	/**
	 * dailyquotetxt starts empty, so a day with no matching entry shows only the leading indent.
	 */
	String formattedDate, dailyquotetxt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_satsang_page_view);
		setupviews();
		// The layout around the back button and the button itself finish the screen the same way,
		// so either is a valid tap target.
		llimgbtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});
		imgbtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
			}
		});
		imgbuttonshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// Reads the view's text, so the message includes the newline and tab indent added
				// in onPostExecute, and it holds whatever had loaded when the button was tapped.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "ઉદાહરણ સંસ્થા દૈનિક સત્સંગ:" + "\n\n" + txtdailyquote.getText().toString());
				startActivity(Intent.createChooser(sendIntent, "Share Using..."));
			}
		});
	}

	private void setupviews() {
		activity = this;
		cws = new CallWebServiceReader();
		// Honeycomb and later get the Holo light dialog theme, and older versions fall back to a
		// plain light theme; this context is only used for the progress dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
		}
		txtdailyquote = (TextView) findViewById(R.id.txtdailyquote);
		Typeface gj = Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF");
		txtdailyquote.setTypeface(gj);
		imgbuttonshare = (ImageButton) findViewById(R.id.imgbuttonshare);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		// Runs last because onPostExecute writes to txtdailyquote, which must already be bound.
		getquotedata();
	}

	private void getquotedata() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The dialog uses themedContext so it gets the dialog theme. It cannot be
				// cancelled, so it stays up until onPostExecute (or onDestroy) dismisses it.
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				XmlPullParserHandler parser = new XmlPullParserHandler();
				try {
					tithicalendardatalist = parser.parse(getAssets().open("suvichar.xml"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				Calendar cal = Calendar.getInstance();
				// Today's date is formatted as a four-digit year, a two-digit month and a
				// two-digit day joined by hyphens; the match below uses exact String.equals, so
				// getDate() must return exactly this form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				formattedDate = sdf.format(cal.getTime());
				// The loop never breaks, so if several items share today's date, the last one
				// wins. If none match, dailyquotetxt stays empty.
				for (int i = 0; i < tithicalendardatalist.size(); i++) {
					if (formattedDate.equals(tithicalendardatalist.get(i).getDate())) {
						dailyquotetxt = tithicalendardatalist.get(i).getSuvichar();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();
				// A newline and four tabs are added before the text for layout; the share button
				// later copies them along with it.
				txtdailyquote.setText("\n\t\t\t\t" + dailyquotetxt);
			}

		}.execute();
	}

	@Override
	protected void onDestroy() {
		// A screen rotated or closed while the quotes load takes its dialog along; the dismiss
		// in onPostExecute then does nothing.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
