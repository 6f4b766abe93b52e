package com.talmetia.ssdm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Plays one YouTube video, given by the "videoid" extra, in the embed player page inside a
 * WebView. Both back controls finish with the same slide animation.
 */
public class VideoplayingActivity extends Activity {
	LinearLayout llimgbtnback;
	ImageButton imgbtnback;
	WebView wvvideo;
	String videoid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplaying_page_view);
		videoid = getIntent().getStringExtra("videoid");
		wvvideo = (WebView) findViewById(R.id.wvvideo);
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		wvvideo.getSettings().setJavaScriptEnabled(true);
		// The embed player keeps its state in DOM storage and plays through the chrome client.
		wvvideo.getSettings().setDomStorageEnabled(true);
		wvvideo.setWebChromeClient(new WebChromeClient());
		wvvideo.setWebViewClient(new WebViewClient());
		wvvideo.loadUrl("https://www.youtube.com/embed/" + videoid);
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

	/**
	 * Pauses the player when the screen is left, so the video does not go on playing unseen.
	 */
	@Override
	protected void onPause() {
		wvvideo.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wvvideo.onResume();
	}

}
