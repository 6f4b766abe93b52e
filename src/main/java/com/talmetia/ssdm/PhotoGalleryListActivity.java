/*
 * Shows the photo albums returned by the web service as a grid and opens one album's image list on
 * tap. When a network connection is active, setupviews binds the views and starts
 * getphotoalbumdata; otherwise it shows a toast and leaves the grid without an adapter. The
 * background task posts a request and parses each album and its images into the static
 * photogallerydatalist. onPostExecute then hands that list to PhotoGridViewAdapter.
 * PhotoSingleAlbumListActivity reads the same static list by the position passed in the click
 * intent, so the list must be filled before an album is opened.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetia.ssdm.adapters.PhotoGridViewAdapter;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.PhotoGalleryItems;
import com.talmetia.ssdm.model.PhotoGalleryallItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryListActivity extends Activity {

    GridView photogridview;
    ImageButton imgbtnback;
    TextView txttitleofpage;
    Activity activity;
    CallWebServiceReader cws;
    String responsemsg;
    /**
     * Static and shared with PhotoSingleAlbumListActivity, which indexes it by album position;
     * replaced with a new list at the start of each load.
     */
    public static ArrayList<PhotoGalleryItems> photogallerydatalist;
    /**
     * Reassigned to a fresh list for each album while parsing.
     */
    ArrayList<PhotoGalleryallItems> photogalleryalldatalist;
    private PhotoGridViewAdapter photoGridAdapter;
    /**
     * Theme for the progress dialog: Holo on Honeycomb and later.
     */
    ContextThemeWrapper themedContext;
    LinearLayout llimgbtnback;
    ProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_page_view);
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

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position is also the album's index in photogallerydatalist, because the
                // adapter receives that list in order; the next screen uses it to find the album's
                // images.
                Intent mainIntent = new Intent(activity,
                        PhotoSingleAlbumListActivity.class);
                mainIntent.putExtra("photoalbuspos", position);
                mainIntent.putExtra("photoalbumname",photogallerydatalist.get(position).getGalleryalbumname());
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slid_in,
                        R.anim.slid_out);
            }
        });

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
        photogridview = (GridView) findViewById(R.id.gridViewaudiopage);
        txttitleofpage.setText(getString(R.string.photo_txt));

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks on the active network must pass; with no connection nothing is loaded
        // and the grid stays empty.
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            getphotoalbumdata();
        } else {
            Toast.makeText(getApplicationContext(),
                    "We can't work without Internet connection.",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }



    private void getphotoalbumdata() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                // Not cancelable; only onPostExecute, or onDestroy, dismisses it.
                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A new list is assigned before parsing, so albums from an earlier load do not
                // remain; if parsing fails the list stays empty or partial.
                photogallerydatalist = new ArrayList<PhotoGalleryItems>();
                try {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitNetwork().build();
                    StrictMode.setThreadPolicy(policy);
                    JSONObject obj = new JSONObject();

                    try {
                        obj.put("request", "get_photo_albums");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts the JSON body {"request":"get_photo_albums"} and reads the reply as a
                    // string.
                    responsemsg = cws.excutePost(obj.toString());
                    Log.i("response",responsemsg);

                    try {
                        JSONObject jsonObject = new JSONObject(responsemsg);

                        JSONArray dataoject = null;
                        try {
                            // getJSONArray and each getString throw on a missing key, which ends
                            // parsing at that album; albums added before it stay in the list.
                            dataoject = jsonObject.getJSONArray("photo_albums");
                            for(int i=0; i < dataoject.length(); i++){
                                JSONObject albumjson = dataoject.getJSONObject(i);
                                // Each album needs its own new list, because each
                                // PhotoGalleryItems keeps a reference to it; reusing one list
                                // would give every album the same images.
                                photogalleryalldatalist = new ArrayList<PhotoGalleryallItems>();
                                PhotoGalleryItems data = new PhotoGalleryItems();

                                data.setGalleryalbumname(albumjson.getString("name"));
                                // Spaces become %20 and backslashes are removed; for example, a
                                // preview path "a b\/c.jpg" becomes "a%20b/c.jpg". Below,
                                // image_url is stored unchanged and thumb_url only loses its
                                // backslashes.
                                data.setPhotogallerypreviewimgurl(albumjson.getString("preview_image").replace(" ", "%20").replace("\\", ""));
                                data.setGalleryalbumdesc(albumjson.getString("description"));


                                JSONArray images = albumjson.getJSONArray("images");
                                // The count is stored as text, e.g. "12" for twelve images.
                                data.setGalleryimagecount(images.length()+"");
                                for(int j=0; j < images.length(); j++){
                                    PhotoGalleryallItems image= new PhotoGalleryallItems();
                                    JSONObject imagejson = images.getJSONObject(j);
                                    image.setPhotogallery_image_url(imagejson.getString("image_url"));
                                    image.setPhotogallery_thumb_url(imagejson.getString("thumb_url").replace("\\", ""));
                                    image.setPhotogallery_image_description(imagejson.getString("image_description"));
                                    image.setPhotogallery_title(imagejson.getString("title"));
                                    photogalleryalldatalist.add(image);
                                }

                                data.setPhotoGalleryallItemslist(photogalleryalldatalist);
                                photogallerydatalist.add(data);
                            }


                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (Exception ex) {
                    // Catches anything else thrown by the request or parsing, so onPostExecute
                    // still runs and shows whatever was parsed.
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                // Runs on the UI thread; the adapter gets the list even when it is empty or
                // partial, so a failed load shows an empty grid once the dialog closes.
                pd.dismiss();

                photoGridAdapter = new PhotoGridViewAdapter(activity, R.layout.photo_row_grid,
                        photogallerydatalist);
                photogridview.setAdapter(photoGridAdapter);
            }
        }.execute();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A screen rotated or closed while the albums load takes its dialog along; the dismiss
        // in onPostExecute then does nothing.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
