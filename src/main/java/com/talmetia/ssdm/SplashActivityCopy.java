/*
 * Runs a splash screen that first makes sure the phone-state and storage permissions have been
 * asked for, then loads the bundled suvichar.xml into a static list and fetches an instance ID
 * token on a background task. After that a runnable ticks every 2 seconds and opens MainActivity
 * on its second tick. On each tick with a live network it posts a device registration, and a
 * "success" reply starts an audio catalogue download into SQLite and bumps a stored counter.
 * startThread must only run once permissions are settled, either from onCreate or from
 * onRequestPermissionsResult, because everything after it hangs off that one call.
 */
package com.talmetia.ssdm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.iid.InstanceID;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.DBHandler;
import com.talmetia.ssdm.model.TithiCalendarItems;
import com.talmetia.ssdm.model.XmlPullParserHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivityCopy extends Activity {
    DBHandler dbHandler;
    SQLiteDatabase db;
    Activity activity;
    /**
     * Set in startThread's background work and kept static, so it outlives this activity; it stays
     * as it was if opening or parsing the asset throws an IOException.
     */
    public static ArrayList<TithiCalendarItems> tithicalendardatalist;
    /**
     * Empty until the token call returns; each sendgcmid sends whatever value it holds at that
     * moment.
     */
    public static String regId = "";
    CallWebServiceReader cws;
    /**
     * In-memory copy of the "length" counter in the "mychattedipreflauncher" preferences; getLen
     * refreshes it and setpreference increments and stores it.
     */
    int lengths = 0;
    /**
     * The "SsdmPrefs" file holds lastUpdatedDate, which is sent with each audio update request and
     * replaced only after a full successful store.
     */
    SharedPreferences ssdmprefrence;
    String sendregidresponse;
    Handler handler = new Handler();
    Runnable r;
    ImageView imgsplash;
    AsyncTask<Void, Void, Void> mRegisterTask;
    TelephonyManager telephonyManager;
    final int PERMISSION_REQUEST_CODE_STORAGE = 1;
    final int PERMISSION_REQUEST_CODE = 0;
    private static final int STORAGE_PERMISSIONS_REQUEST = 2;
    /**
     * Request code checkPermissions uses, so its answer arrives in the MULTIPLE_PERMISSIONS case
     * below.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Each entry is checked in checkPermissions, and only the ones not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database opened below stays open for the activity's life and is written by
        // getaudiodata's onPostExecute. Below Android 6 these permissions come with installation,
        // so the splash starts at once; otherwise it waits for the permission answer whenever
        // anything is missing.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        activity = this;
        cws = new CallWebServiceReader();
        ssdmprefrence = activity.getSharedPreferences("SsdmPrefs", Context.MODE_PRIVATE);
        imgsplash = (ImageView) findViewById(R.id.imgsplash);
        dbHandler = new DBHandler(activity);
        db = dbHandler.getWritableDatabase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                startThread();

            }
        } else {
            startThread();
        }


    }

    /**
     * Returns true only when every listed permission is granted; otherwise it fires one request
     * for just the missing ones and returns false. Example: phone state granted, storage not, so
     * only storage is requested and the result is false.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean readPhoneAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }
                break;

            case PERMISSION_REQUEST_CODE_STORAGE:
                if (grantResults.length == 1) {
                    boolean readStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }
                break;
            case STORAGE_PERMISSIONS_REQUEST: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startThread();
                } else {
                    startThread();
                }
            }
            break;

            // Only the storage check decides here; a denied phone-state permission still lets the
            // splash go on. An empty result array, as from an interrupted request, does nothing
            // and leaves the splash waiting.
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    // From Android 11 on, writes to shared storage no longer rest on this
                    // permission and it may never be granted, so it holds the splash back only
                    // on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startThread();
                    } else {
                        // The dialog can't be cancelled, so one of its buttons must be pressed.
                        // "Ok" sets finishflag so that onDestroy opens this app's settings page;
                        // "Cancel" only closes the activity.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("Permission required!");
                        alertDialog.setMessage("This app needs Storage permission to work properly.Please go to Settings>> Apps>> Permissions>> Phone and grant Storage permission ");
                        alertDialog.setCancelable(false);
                        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finishflag = true;
                                dialog.dismiss();
                                finish();

                            }
                        });
                        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        alertDialog.create().show();
                    }

                }
            }
            break;
        }
    }


    /**
     * Parses the asset and fetches the token off the main thread, then on the main thread
     * schedules r. Trace: the first run comes 2 s later with x = 1, registers if online, sets x to
     * 2 and reposts. The second run, 2 s after that, registers again if online and then opens
     * MainActivity.
     */
    private void startThread() {
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                InstanceID instanceID = InstanceID.getInstance(activity);
                try {
                    // Parsing comes before the token call, so an IOException from the asset skips
                    // the token and regId stays empty.
                    tithicalendardatalist = new XmlPullParserHandler().parse(getAssets().open("suvichar.xml"));
                    regId = instanceID.getToken("YOUR_GCM_SENDER_ID",
                            "GCM", null);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Kept in a field so onDestroy can cancel it.
                r = new Runnable() {

                    // Tick counter: 1 on the first run, 2 on the second, which is the last.
                    int x = 1;

                    @Override
                    public void run() {

                        Log.i("x value", "" + x);
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // getActiveNetworkInfo returns null when there is no network, so it is
                        // checked before use.
                        if (cm.getActiveNetworkInfo() != null) {
                            if (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                                sendgcmid();

                            }
                        }
                        // Both branches open MainActivity the same way; a zero counter adds only
                        // one more registration attempt first. The counter stays 0 until some
                        // registration has got a "success" reply.
                        if (x == 2) {
                            getLen();
                            if (lengths == 0) {
                                if (cm.getActiveNetworkInfo() != null) {
                                    if (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                                        sendgcmid();

                                    }
                                }
                                Intent mainintent = new Intent(activity, MainActivity.class);
                                startActivity(mainintent);
                                finish();
                                // Called right after finish so the slide animation replaces the
                                // default transition.
                                overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                            } else {
                                Intent mainintent = new Intent(activity, MainActivity.class);
                                startActivity(mainintent);
                                finish();
                                overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                            }


                        } else {
                            x = x + 1;
                            handler.postDelayed(this, 2000);
                        }

                    }


                };
                handler.postDelayed(r, 2000);


            }


        }.execute();


    }

    /**
     * Set only by the "Ok" button of the storage dialog.
     */
    Boolean finishflag = false;

    @Override
    protected void onDestroy() {
        // A splash left before its delay opens no main screen afterwards.
        handler.removeCallbacks(r);
       // When set, opens the system details page for this package, where its permissions can be
       // changed.
       if(finishflag){
           Intent intentappdetails = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                   Uri.fromParts("package", activity.getPackageName(), null));
           activity.startActivity(intentappdetails);
       }
        super.onDestroy();
    }

    /**
     * Reads the counter, defaulting to 0; an exception is printed and lengths keeps its old value.
     */
    private void getLen() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    "mychattedipreflauncher", Context.MODE_PRIVATE);
            lengths = prefs.getInt("length", 0); //0 is the default value.
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reloads the stored value before incrementing, so the counter tracks successful registrations
     * even across launches; for example a stored 2 becomes 3. commit writes synchronously, which
     * is fine because this runs on sendgcmid's worker thread.
     */
    private void setpreference() {
        Log.i("Length2", lengths + "");
        final SharedPreferences prefs = getSharedPreferences(
                "mychattedipreflauncher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        getLen();
        lengths++;
        editor.putInt("length", lengths);
        editor.commit();
    }

    /**
     * Posts {"request":"register_device","device":{DeviceId, DeviceType, DeviceToken,
     * CountryCode}} through cws and reads "type" from the reply. Only "success" triggers the audio
     * download and the counter increment. A null or non-JSON reply, or a missing "type", throws
     * into the outer catch and ends the task quietly. The splash may call this up to three times,
     * each call on its own task.
     */
    private void sendgcmid() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }


            @Override
            protected Void doInBackground(Void... params) {
                // Loosens StrictMode for this worker thread so the network call on it isn't
                // flagged.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                StrictMode.setThreadPolicy(policy);
                JSONObject sendjsonObjectParameters = new JSONObject();
                try {
                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCode = telephonyManager.getNetworkCountryIso();

                    try {
                        sendjsonObjectParameters.put("request", "register_device");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject Jsondevice = new JSONObject();
                    try {

                        // Concatenating with "" turns a null id into the text "null".
                        Jsondevice.put("DeviceId", telephonyManager.getDeviceId() + "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        // Phone-state permission denied, or an Android that withholds the id: it
                        // goes as a null id does, and the registration goes on.
                        Jsondevice.put("DeviceId", "null");
                    }
                    try {
                        Jsondevice.put("DeviceType", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Jsondevice.put("DeviceToken", regId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getNetworkCountryIso gives a lowercase ISO code such as "in", sent as
                        // "IN"; with no network it may be empty, which stays empty.
                        Jsondevice.put("CountryCode", countryCode.toUpperCase());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {
                        sendjsonObjectParameters.put("device", Jsondevice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String Responsess = cws.excutePost(sendjsonObjectParameters.toString());

                    Log.i("send para", sendjsonObjectParameters.toString());

                    Log.i("responsess", Responsess);
                    JSONObject jsonResult = new JSONObject(Responsess);
                    String restype=jsonResult.getString("type");
                    if(restype.equals("success")){
                        // The audio download is started from this worker thread, and the counter
                        // is written right after it is queued.
                        getaudiodata();
                        setpreference();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }
        }.execute();

    }

    /**
     * Sends {"request":"get_audio_update","last_updated_date": stored value or ""} and keeps the
     * raw reply in sendregidresponse. onPostExecute then parses that reply on the main thread.
     */
    private void getaudiodata() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }


            @Override
            protected Void doInBackground(Void... params) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                StrictMode.setThreadPolicy(policy);
                JSONObject sendjsonObjectParameters = new JSONObject();
                try {
                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                    try {
                        sendjsonObjectParameters.put("request", "get_audio_update");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        sendjsonObjectParameters.put("last_updated_date", ssdmprefrence.getString("lastUpdatedDate",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i("audio request", sendjsonObjectParameters.toString());

                    // The field carries the reply to onPostExecute; if the post throws, it keeps
                    // its previous value (null at first), and the parse below fails and is caught.
                    sendregidresponse = cws.excutePost(sendjsonObjectParameters.toString());
                    Log.i("audioresponse", sendregidresponse);
                } catch (Exception e) {
                    e.printStackTrace();

                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Writes sections, then albums, then tracks; INSERT OR REPLACE overwrites any row
                // that would break a uniqueness constraint instead of failing. If any item throws,
                // the rows already written stay, but lastUpdatedDate is not advanced, so the next
                // launch asks again from the old date.
                try{
                    JSONObject jsonaudiorespo = new JSONObject(sendregidresponse);
                    JSONArray jsonaudiosections=jsonaudiorespo.getJSONArray("audio_sections");
                    JSONArray jsonaudioalbums=jsonaudiorespo.getJSONArray("audio_albums");
                    JSONArray jsonaudioalbumstacks=jsonaudiorespo.getJSONArray("audio_album_tracks");
                    // values are bound as text
                    for(int i=0;i<jsonaudiosections.length();i++){
                        JSONObject Jsonobjaudiodata= jsonaudiosections.getJSONObject(i);

                        String query="INSERT OR REPLACE INTO audio_sections(section_id,name,image,is_deleted,sort_id) VALUES(?,?,?,?,?)";
                        // Ids are read as ints and then bound as strings, so a non-numeric id
                        // throws. Spaces in image paths become %20, for example "a b.jpg" becomes
                        // "a%20b.jpg".
                        db.execSQL(query, new Object[]{String.valueOf(Jsonobjaudiodata.getInt("section_id")), Jsonobjaudiodata.getString("name"), Jsonobjaudiodata.getString("image").replace(" ","%20"), Jsonobjaudiodata.getString("is_deleted"), Jsonobjaudiodata.getString("sort_id")});

                    }
                    for(int i=0;i<jsonaudioalbums.length();i++){
                        JSONObject Jsonobjaudiodata= jsonaudioalbums.getJSONObject(i);
                        String query="INSERT OR REPLACE INTO audio_albums(album_id,name,image,is_deleted,section_id,sort_id) VALUES(?,?,?,?,?,?)";
                        db.execSQL(query, new Object[]{String.valueOf(Jsonobjaudiodata.getInt("album_id")), Jsonobjaudiodata.getString("name"), Jsonobjaudiodata.getString("image").replace(" ","%20"), Jsonobjaudiodata.getString("is_deleted"), Jsonobjaudiodata.getString("section_id"), Jsonobjaudiodata.getString("sort_id")});

                    }
                    for(int i=0;i<jsonaudioalbumstacks.length();i++){
                        JSONObject Jsonobjaudiodata= jsonaudioalbumstacks.getJSONObject(i);
                        String query="INSERT OR REPLACE INTO audio_album_tracks(track_id,name,url,is_deleted,album_id,sort_id) VALUES(?,?,?,?,?,?)";
                        db.execSQL(query, new Object[]{String.valueOf(Jsonobjaudiodata.getInt("track_id")), Jsonobjaudiodata.getString("name"), Jsonobjaudiodata.getString("url").replace(" ","%20"), Jsonobjaudiodata.getString("is_deleted"), Jsonobjaudiodata.getString("album_id"), Jsonobjaudiodata.getString("sort_id")});
                    }
                    // Reached only after all three loops succeed, so the stored date never runs
                    // ahead of the data.
                    SharedPreferences.Editor editor = ssdmprefrence.edit();
                    editor.putString("lastUpdatedDate",jsonaudiorespo.getString("last_updated_date"));
                    editor.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }.execute();

    }


}
