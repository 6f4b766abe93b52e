/*
 * Shows the images of one album as a grid of titled thumbnails and opens a pager on the tapped
 * image. The album is not fetched here: setupviews takes its index from the "photoalbuspos" extra.
 * Every read goes to PhotoGalleryListActivity.photogallerydatalist at that index, so that static
 * list must still hold the album. ImageAdapter renders titles and thumbnails from it, and
 * startImagePagerActivity copies the album's full image URLs and titles into the pager's intent.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.PhotoGalleryallItems;

import java.util.ArrayList;

public class PhotoSingleAlbumListActivity extends Activity {

	GridView photogridview;
	ImageButton imgbtnback;
	TextView txttitleofpage;
	Activity activity;
	CallWebServiceReader cws;
	String responsemsg;
	String albumname;
	/**
	 * Index of this album in the shared static list; 0 when the extra is absent.
	 */
	int photoalbumpos=0;
	ContextThemeWrapper themedContext;
	LinearLayout llimgbtnback;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_single_album_page_view);
		setupviews();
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

		photogridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(position);
			}


		});

	}
	
	/**
	 * Builds two parallel lists in album order, so index i of "passphotolist" and of "photoName"
	 * describes the same image, and "Photo_position" indexes both.
	 */
	private void startImagePagerActivity(int position) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra("Photo_position", position);
		ArrayList<String> URLList = new ArrayList<String>();
		ArrayList<String> TitleList = new ArrayList<String>();

		for(int i=0; i < PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().size(); i++){
			URLList.add(PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().get(i).getPhotogallery_image_url());
			TitleList.add(PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().get(i).getPhotogallery_title());
		}

		intent.putStringArrayListExtra("photoName", TitleList);
		intent.putStringArrayListExtra("passphotolist", URLList);

		startActivity(intent);
	}

	private void setupviews() {
		activity = this;
		cws = new CallWebServiceReader();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		}
		imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
		llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
		txttitleofpage = (TextView) findViewById(R.id.txttitleofpage);
		Intent mainintent = getIntent();
		// Keys match the extras set by the grid click in PhotoGalleryListActivity.
		photoalbumpos = mainintent.getIntExtra("photoalbuspos", 0);
				albumname = mainintent.getStringExtra("photoalbumname");
		txttitleofpage
				.setText(albumname);


		photogridview = (GridView) findViewById(R.id.gridViewaudiopage);

		photogridview.setAdapter(new ImageAdapter());

	}

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is the album's image count, read from the static list on every call.
			return PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads the static list by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			// Inflates only when no recycled view is given. A recycled view brings its ViewHolder
			// in the tag, and both fields are then reset for the new position.
			if (view == null) {

				view = getLayoutInflater().inflate(R.layout.item_grid_image,
						parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.img_text = (TextView) view.findViewById(R.id.img_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.img_text.setText(PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().get(position).getPhotogallery_title());
			// Picasso loads the thumbnail URL and shows the loading drawable while waiting and
			// also on failure. Loading into a recycled ImageView replaces that view's earlier
			// request.
			Picasso.get()
					.load(PhotoGalleryListActivity.photogallerydatalist.get(photoalbumpos).getPhotoGalleryallItemslist().get(position).getPhotogallery_thumb_url())
					.error(activity.getResources().getDrawable(R.drawable.loading))
					.placeholder(activity.getResources().getDrawable(R.drawable.loading))
					.into(holder.imageView);




			return view;
		}

		class ViewHolder {
			ImageView imageView;
            TextView img_text;
		}
	}
}
