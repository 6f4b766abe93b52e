/*
 * Shows one news item: the HTML body passed in "newsdetailstr" goes into a WebView, and the title,
 * time, excerpt and thumbnail come from LatestNewsandFeatureActivity.newsitemlist at index
 * "newspos". If that list is missing or too short, the screen closes at once. Links tapped in the
 * article are handed to other apps through ACTION_VIEW rather than loaded in the WebView.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class LatestNewsandFeatureDetailActivity extends Activity {

	TextView newstitle,newstime,newsauthor,newsshortcontent;
	ImageView newsthumbimg;
	ImageButton imgbtnback;
	TextView txttitleofpage;
	WebView wvnewsdetail;
	LinearLayout llimgbtnback;
	/**
	 * Index into the list screen's static list; getIntExtra gives 0 when the extra is absent.
	 */
	int newsposition = 0;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the view to the layout
		setContentView(R.layout.news_detail_page_view);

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
				overridePendingTransition(R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}
		});

	}

	private void setupviews() {
		activity = this;
		// All views are looked up before the list check below, so the back listeners set in
		// onCreate still find their views when setupviews returns early.
		imgbtnback = (ImageButton) this.findViewById(R.id.imgbtnback);
		txttitleofpage = (TextView) this.findViewById(R.id.txttitleofpage);
		wvnewsdetail = (WebView) this.findViewById(R.id.wvfb);
		llimgbtnback = (LinearLayout) this.findViewById(R.id.llimgbtnback);
		newsthumbimg = (ImageView) this.findViewById(R.id.imgnewthumb);
		newstitle = (TextView) this.findViewById(R.id.txttitle);
		newstime = (TextView) this.findViewById(R.id.txttime);
		newsshortcontent = (TextView) this.findViewById(R.id.txtexcert);
		wvnewsdetail.getSettings().setJavaScriptEnabled(true);
		wvnewsdetail.setWebViewClient(new WebViewClient());
		wvnewsdetail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The same font asset the list rows use, so title and excerpt look alike on both screens.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF");
		newstitle.setTypeface(typeface);
		newsshortcontent.setTypeface(typeface);

		Intent iin = getIntent();
		String newswebcontent = iin.getStringExtra("newsdetailstr");
		newsposition = iin.getIntExtra("newspos", 0);
		// Restored on its own after the process was killed, the list screen's static list is
		// gone, so there is nothing to show.
		if (LatestNewsandFeatureActivity.newsitemlist == null || newsposition >= LatestNewsandFeatureActivity.newsitemlist.size()) {
			// finish only schedules closing; the return stops the remaining lookups from indexing
			// a missing list.
			finish();
			return;
		}
		// The concatenation logs the word "null" rather than throwing when the extra is absent.
		Log.i("webcontent", "" + newswebcontent);
		// Set before the content loads, so link clicks in the article go through
		// shouldOverrideUrlLoading below.
		wvnewsdetail.setWebViewClient(new MyWebViewClient());
		// With a base URL the HTML is taken as it is; loadData would read "%" and "#" as URL syntax.
		wvnewsdetail.loadDataWithBaseURL(null, newswebcontent,
				"text/html", "UTF-8", null);
		
		newstitle.setText(Html.fromHtml(LatestNewsandFeatureActivity.newsitemlist.get(newsposition).getNewstitle()));
		newstime.setText(LatestNewsandFeatureActivity.newsitemlist.get(newsposition).getNewstime());
		newsshortcontent.setText(Html.fromHtml(LatestNewsandFeatureActivity.newsitemlist.get(newsposition).getNewsexcerpt()));
		// The view is only hidden here and never made visible, as each new instance starts from
		// the layout's own visibility.
		if (!LatestNewsandFeatureActivity.newsitemlist.get(newsposition).getNewsthumb().equals("")) {
			Picasso.get()
					.load(LatestNewsandFeatureActivity.newsitemlist.get(newsposition).getNewsthumb())
					.error(activity.getResources().getDrawable(
							R.drawable.loading))
					.placeholder(
							activity.getResources().getDrawable(
									R.drawable.loading))
					.into(newsthumbimg);
		}else{
			newsthumbimg.setVisibility(View.GONE);
		}

		
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		// open links from the article in an external app
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app opens this link, so the article stays as it is
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}
}
