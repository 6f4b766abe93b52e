/*
 * Shows a fixed social page in a WebView with JavaScript turned on; either back control closes the
 * screen with the same slide animation used elsewhere.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {
	LinearLayout llimgbtnback;
	ImageButton imgbtnback;
	WebView wvfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_page_view);
		wvfb = (WebView) findViewById(R.id.wvfb);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		wvfb.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		wvfb.setWebViewClient(new WebViewClient());
		wvfb.loadUrl("https://facebook.com/examplecommunity");
		// Lets the page's scripts open new windows without a user tap.
		wvfb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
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
	}

}
