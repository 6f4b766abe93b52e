/*
 * Pages through one album's photos full screen, one inflated page per URL. setupviews reads the
 * URL and title lists from the intent, takes the start page from saved state or the intent and
 * clamps it into range, then attaches the adapter and a page listener. showtitle keeps the title
 * bar in step with the selected page, and onSaveInstanceState stores the current page so a
 * recreated screen returns to it. The adapter reads the same two lists that setupviews fills, so
 * they must be set before it is attached.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-size photos of one album, one page each. The URLs come in "passphotolist" and the titles in
 * "photoName", in the same order; "Photo_position" is the page to start on. The title bar shows
 * the current photo's title and its place in the album.
 */
public class ImagePagerActivity extends Activity {

	private static final String STATE_POSITION = "STATE_POSITION";

	ViewPager pager;
	ImageButton imgbtnback;
	LinearLayout llimgbtnback;
	TextView txttitleofpage;
	TextView txtphotocount;
	Activity activity;
	ArrayList<String> photourllist;
	ArrayList<String> photonamelist;
	/**
	 * Page shown in the title bar; showtitle overwrites it on each selection.
	 */
	int pagerPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_page_view);
		setupviews(savedInstanceState);

		imgbtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}
		});
		llimgbtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.copy_of_slid_in,
						R.anim.copy_of_slid_out);
			}
		});
	}

	private void setupviews(Bundle savedInstanceState) {
		activity = this;
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		txttitleofpage = (TextView) findViewById(R.id.txttitleofpage);
		txtphotocount = (TextView) findViewById(R.id.txtphotocount);
		pager = (ViewPager) findViewById(R.id.pager);

		Intent intent = getIntent();
		photourllist = intent.getStringArrayListExtra("passphotolist");
		photonamelist = intent.getStringArrayListExtra("photoName");
		if (photourllist == null) {
			photourllist = new ArrayList<String>();
		}
		if (photonamelist == null) {
			photonamelist = new ArrayList<String>();
		}
		pagerPosition = intent.getIntExtra("Photo_position", 0);
		// A saved position wins over the extra, so after rotation the pager reopens on the page
		// that was showing rather than the one first tapped.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION, pagerPosition);
		}
		// Out-of-range starts fall back to the first page: with 3 URLs, a position of 3 or -1
		// becomes 0. With no URLs any position becomes 0 and the pager has no pages.
		if (pagerPosition < 0 || pagerPosition >= photourllist.size()) {
			pagerPosition = 0;
		}

		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showtitle(position);
			}
		});
		// Jumps to the start page without animation; showtitle is then called directly rather than
		// relying on the listener to report the starting page.
		pager.setCurrentItem(pagerPosition, false);
		showtitle(pagerPosition);
	}

	private void showtitle(int position) {
		pagerPosition = position;
		// The name list may be shorter than the URL list; pages past its end get a blank title
		// instead of an index error.
		if (position < photonamelist.size()) {
			txttitleofpage.setText(photonamelist.get(position));
		} else {
			txttitleofpage.setText("");
		}
		if (photourllist.size() > 0) {
			// Shows a one-based place, so position 0 of 4 photos reads "1 / 4".
			txtphotocount.setText((position + 1) + " / " + photourllist.size());
		} else {
			txtphotocount.setText("");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page actually on screen, which setupviews reads back when the screen is
		// recreated.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return photourllist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is enough to
			// match them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			String url = photourllist.get(position);
			// A null or blank URL shows the loading image alone and skips Picasso.
			if (url == null || url.trim().equals("")) {
				imageView.setImageResource(R.drawable.loading);
			} else {
				// Spaces are encoded as the album screens do for their previews.
				Picasso.get()
						.load(url.replace(" ", "%20"))
						.error(activity.getResources().getDrawable(R.drawable.loading))
						.placeholder(activity.getResources().getDrawable(R.drawable.loading))
						.into(imageView);
			}
			// The returned view is the key that the pager later hands to isViewFromObject and
			// destroyItem.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}
	}
}
