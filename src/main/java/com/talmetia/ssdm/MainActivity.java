/*
 * Shows the home screen as a grid built from two parallel resource arrays and sends a tap at each
 * of positions 0 to 11 to another screen or another app. Positions 4 and 9 first ask
 * appInstalledOrNot whether a package is present and fall back to a store or web link. Position 10
 * opens only when a network is connected. From Android M on, setupviews also checks the
 * phone-state and storage permissions and shows a dialog for each missing one that leads to the
 * app's settings page. Tap positions follow the order of the resource arrays, so reordering those
 * arrays changes what each tile opens.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.ssdm.adapters.GridViewAdapter;
import com.talmetia.ssdm.model.ImageItem;

import java.util.ArrayList;

public class MainActivity extends Activity {
    GridView gridViewhomepage;
    /**
     * Filled once from getData in setupviews; the grid contents are not rebuilt afterwards.
     */
    private GridViewAdapter customGridAdapter;
    TextView mTitle;
    /**
     * Filled by getData and indexed in step with image_ids, so it needs at least as many entries
     * as that array.
     */
    String[] imagenamearray;

    Activity activity;
    ContextThemeWrapper themedContext;

    ProgressDialog pd;
    private static final int PERMISSION_REQUEST_CODE = 1;
    Resources res;

    SharedPreferences ssdmpref;

    String liveresponse = "";
    String livevideoid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // gridViewhomepage is assigned in setupviews, so the listener can only be attached after
        // it.
        setupviews();

        gridViewhomepage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position is matched to one branch; a position above 11 falls through and
                // does nothing.
                if(position == 0){

                    Intent dailysatsang = new Intent(activity,DailySatsangActivity.class);
                    startActivity(dailysatsang);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 1){
                    Intent photogalleryactivity = new Intent(activity,PhotoGalleryListActivity.class);
                    startActivity(photogalleryactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 2){
                    Intent audioactivity = new Intent(activity,AudioAlbumActivity.class);
                    startActivity(audioactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 3){
                    Intent latestnewsandfeatureactivity = new Intent(activity,LatestNewsandFeatureActivity.class);
                    startActivity(latestnewsandfeatureactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 4){
                    if (appInstalledOrNot("com.talmetia.books")) {
                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.talmetia.books");
                        startActivity( LaunchIntent );
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talmetia.books"));
                        startActivity(marketIntent);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }else if(position == 5){
                    Intent ebooksactivity = new Intent(activity,EbooksActivity.class);
                    startActivity(ebooksactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 6){
                    Intent tithicalendaractivity = new Intent(activity,TithiCalendarActivity.class);
                    startActivity(tithicalendaractivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 7){

                    // Opens the sign-in form; this tile is the only entry to LoginActivity here.
                    Intent loginactivity = new Intent(activity,LoginActivity.class);

                    startActivity(loginactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 8){
                    Intent contactusactivity = new Intent(activity,ContactUsActivity.class);
                    startActivity(contactusactivity);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }else if(position == 9){

                    // When the video app is installed, setPackage makes it the only possible
                    // handler for the channel URL. Otherwise the same URL goes out as a plain VIEW
                    // intent for any app that handles https.
                    if (appInstalledOrNot("com.google.android.youtube")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse("https://www.youtube.com/c/shriswaminarayandivinemission"));
                        startActivity(intent);
                    } else {
                        Intent i=new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/c/shriswaminarayandivinemission"));
                        startActivity(i);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }else if(position == 10){


                    // Same three-part network test as the sign-in button: an active network that
                    // is available and connected, or a toast and no navigation.
                    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMgr.getActiveNetworkInfo() != null
                            && conMgr.getActiveNetworkInfo().isAvailable()
                            && conMgr.getActiveNetworkInfo().isConnected()) {


                        Intent fbactivity = new Intent(activity,FacebookActivity.class);
                        startActivity(fbactivity);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

                    } else {
                        Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
                    }




                }else if(position == 11){
                    Intent otherapps = new Intent(activity,OtherAppsActivity.class);
                    startActivity(otherapps);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            }
        });
    }

    /**
     * Returns true only when the package manager finds that package.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // Only whether this throws matters; the returned PackageInfo is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    private void setupviews() {
        activity = this;

        // Same theme choice as the other screens: Holo light dialog from HONEYCOMB on, light
        // no-title before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }

        ssdmpref = activity.getSharedPreferences("ssdmpref", Context.MODE_PRIVATE);
        res = getResources();


        gridViewhomepage = (GridView) findViewById(R.id.gridViewhomepage);
        // Smooth scrollbar sizing is turned on for the home grid.
        gridViewhomepage.setSmoothScrollbarEnabled(true);
        // getData decodes every tile bitmap here on the UI thread, before the first frame is
        // drawn.
        customGridAdapter = new GridViewAdapter(activity, R.layout.row_grid, getData());
        gridViewhomepage.setAdapter(customGridAdapter);

        // Runtime permission checks exist only from M on; earlier versions grant these at install,
        // so no dialog is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The "Ok" text is set on the negative button and opens the app settings page, while
            // "Cancel" on the positive button only closes the dialog.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Permission required!");
                builder.setMessage("Phone permission is required to receive notifications. Please allow in Settings>> Apps>> Permissions>> Phone");
                // Not cancelable, so a back press or outside tap can't close it; one of the two
                // buttons must be used.
                builder.setCancelable(false);
                builder.setNegativeButton( "Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }

            // Checked on its own, so when both permissions are missing two dialogs open, with the
            // storage one shown above the phone one because it is shown later.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Permission required!");
                builder.setMessage("App will not work properly, storage permission is required.Please allow in Settings>> Apps>> Permissions>> Storage");
                builder.setCancelable(false);
                builder.setNegativeButton( "Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

        }
    }


    // Builds the home grid items from the image and name resource arrays
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        // The typed array holds drawable ids; getResourceId returns -1 for an entry that is not a
        // resource reference.
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);
        imagenamearray = getResources().getStringArray(R.array.image_name_ids);
        // Loops over the image array's length, so each image takes the name at the same index and
        // any extra names are left unused.
        for (int i = 0; i < imgs.length(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(i, -1));
            String imagename = imagenamearray[i];
            imageItems.add(new ImageItem(bitmap,imagename));
        }
        // Releases the typed array once the loop is done; it must not be read after this call.
        imgs.recycle();
        return imageItems;
    }
}
