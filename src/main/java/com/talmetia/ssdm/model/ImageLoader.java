package com.talmetia.ssdm.model;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.R;

/**
 * Loads an image from its URL off the main thread and sets it on the ImageView, through Picasso
 * (which also caches it and keeps only the latest request of a reused view). The loading drawable
 * is shown meanwhile, and stays when there is no URL or the image cannot be had.
 */
public class ImageLoader {
	final int stub_id = R.drawable.loading;

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.equals("")) {
			Picasso.get().cancelRequest(imageView);
			imageView.setImageResource(stub_id);
			return;
		}
		Picasso.get().load(url).placeholder(stub_id).error(stub_id).into(imageView);
	}
}
