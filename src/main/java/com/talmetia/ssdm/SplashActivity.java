/*
 * Shows a splash screen, asks for phone-state and storage permissions, then loads local data and
 * calls a web service before opening MainActivity. Once permissions allow, startThread parses a
 * bundled XML asset into a static list and fetches a Firebase token on a background thread, then
 * posts a three-second delayed Runnable on the main thread. That Runnable starts sendgcmid when a
 * network is connected and opens MainActivity either way. sendgcmid registers the device and token
 * and chains to getaudiodata on a success reply or when any step throws. getaudiodata writes audio
 * sections, albums and tracks to SQLite and stores the reply's date; both requests share the
 * sendregidresponse field.
 */
package com.talmetia.ssdm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.DBHandler;
import com.talmetia.ssdm.model.TithiCalendarItems;
import com.talmetia.ssdm.model.XmlPullParserHandler;
import com.talmetia.ssdm.service.WakeLocker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    Activity activity;
    ImageView imgsplash;
    DBHandler dbHandler;
    /**
     * Writable database opened in onCreate; getaudiodata's onPostExecute writes the three audio
     * tables through it.
     */
    SQLiteDatabase db;
    CallWebServiceReader cws;
    ProgressDialog pd;
    /**
     * The delayed step that leaves the splash; kept in a field so onDestroy can remove it from the
     * handler.
     */
    Runnable r;
    TelephonyManager telephonyManager;
    /**
     * Preferences file SsdmPrefs; holds lastUpdatedDate, which getaudiodata sends and then
     * replaces with the date from each parsed reply.
     */
    SharedPreferences ssdmprefrence;
    /**
     * Static so the parsed asset outlives this activity; when the asset can't be read it keeps its
     * previous value, null on a first launch.
     */
    public static ArrayList<TithiCalendarItems> tithicalendardatalist;
    /**
     * Cached copy of the counter stored in mychattedipreflauncher, reloaded by getLen before each
     * increment.
     */
    int lengths=0;
    /**
     * Shared by both requests: sendgcmid stores the registration reply here, then getaudiodata
     * overwrites it with the audio reply that its onPostExecute parses.
     */
    String sendregidresponse;
    /**
     * Created while the activity is built on the main thread, so the posted Runnable runs on the
     * main thread.
     */
    Handler handler = new Handler();
    /**
     * Request code sent by checkPermissions; onRequestPermissionsResult answers it with
     * startThread or the storage dialog.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    private static final int STORAGE_PERMISSIONS_REQUEST = 2;
    AsyncTask<Void, Void, Void> mRegisterTask;
    final int PERMISSION_REQUEST_CODE_STORAGE = 1;
    final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Both permissions are asked for in one request, but only the storage one can stop the splash
     * from going on.
     */
    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by the dialog's Ok button so that onDestroy opens this app's settings page after finish.
     */
    Boolean finishflag = false;
    String sendtokenregidresponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        activity = this;
        cws = new CallWebServiceReader();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getWritableDatabase();
        imgsplash = (ImageView) findViewById(R.id.imgsplash);
        ssdmprefrence = activity.getSharedPreferences("SsdmPrefs",
                MODE_PRIVATE);

        // Below Android 6 permissions are granted at install, so the work starts at once; from 6
        // on it starts here only if both are already granted, otherwise onRequestPermissionsResult
        // starts it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                startThread();
            }
        }
        else
        {
            startThread();
        }

    }


    /**
     * Requests only the permissions not yet granted, all in one request with code
     * MULTIPLE_PERMISSIONS, and returns false so onCreate waits for the result; returns true when
     * nothing is missing. For example, with storage granted and phone state not, only
     * READ_PHONE_STATE is requested.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean flag;

        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    flag = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;

            case PERMISSION_REQUEST_CODE_STORAGE:
                if (grantResults.length == 1) {
                    flag = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            // Starts the work whatever the user chose.
            case STORAGE_PERMISSIONS_REQUEST:

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startThread();
                } else {
                    startThread();
                }

                break;
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    // Only storage decides here. A denied READ_PHONE_STATE still lets the splash
                    // continue. An empty grantResults, from an interrupted request, does nothing
                    // and leaves the splash showing.
                    // From Android 11 on, writes to shared storage no longer rest on this
                    // permission and it may never be granted, so it holds the splash back only
                    // on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        startThread();

                    }
                    else {
                        // Not cancelable, so the user leaves only through one of the two buttons;
                        // both finish the splash without startThread having run, so MainActivity
                        // is not opened from here.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Permission required!");
                        builder.setMessage("This app needs Storage permission to work properly.Please go to Settings>> Apps>> Permissions>> Phone and grant Storage permission ");

                        // add the buttons
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // app settings are opened from onDestroy
                                finishflag = true;
                                dialog.dismiss();
                                finish();


                            }
                        });
                        // Closes the splash and leaves finishflag false, so no settings page
                        // opens.
                        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                                dialog.dismiss();
                                finish();
                            }
                        });

                        // create and show the alert dialog
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();



                    }

                }
            }
        }
    }
    /**
     * Runs the asset parse and the token fetch off the main thread, then schedules the move to
     * MainActivity; called once the permission state lets the splash go on.
     */
    private void startThread()
    {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void ... params) {

                try {
                    // Only an IOException is caught and logged here; the list then keeps whatever
                    // value it had before.
                    tithicalendardatalist = new XmlPullParserHandler().parse(getAssets().open("suvichar.xml"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Blocking call kept on the background thread; the token can be null when none is
                // available yet, which the log and sendgcmid both allow for.
                regId = FirebaseInstanceId.getInstance().getToken();
                Log.i("regs fcm = ", regId != null ? "token received" : "no token");

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("post", "post");


                // Built only after the background work finishes, so regId and the list are already
                // set when the 3000 ms delay starts counting.
                r=new Runnable() {
                    int x = 1;

                    @Override
                    public void run() {

                        Log.i("x value", "" + x);
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        // With no connected network, registration and the audio update are skipped
                        // for this launch and MainActivity still opens.
                        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {

                            // Runs asynchronously and does not hold up the move to MainActivity;
                            // its requests carry on after the splash has finished.
                            sendgcmid();
                        }
                        Intent intent = new Intent(activity, MainActivity.class);

                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

                    }
                };
                // open the main screen after the splash delay
                handler.postDelayed(r, 3000);
            }
        }.execute();

    }
    /**
     * Registers this device and its token with the web service, then chains to the audio update.
     */
    private void sendgcmid()
    {

        AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Permits network access in this background thread's policy ahead of the blocking
                // post.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                StrictMode.setThreadPolicy(policy);

                JSONObject sendPostData = new JSONObject();
                try {
                    String CountryCode = "";

                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                    // ISO country code of the current network, sent upper-cased, e.g. in becomes
                    // IN.
                    CountryCode= telephonyManager.getNetworkCountryIso();

                    try {
                        sendPostData.put("request","register_device");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    JSONObject device = new JSONObject();


                    try {
                        // Appending an empty string turns a null id into the text null, the same
                        // value the SecurityException branch sends.
                        device.put("DeviceId", telephonyManager.getDeviceId() + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        // Phone-state permission denied, or an Android that withholds the id: it
                        // goes as a null id does, and the registration goes on.
                        device.put("DeviceId", "null");
                    }

                    try {
                        device.put("DeviceType", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A null token leaves DeviceToken out of the payload, since org.json's put
                        // removes a name given a null value.
                        device.put("DeviceToken", regId);

                        Log.i("regId", regId != null ? "token set" : "no token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {
                        device.put("CountryCode",CountryCode.toUpperCase());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        sendPostData.put("device", device);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Blocking post of the whole JSON body; the reply must parse as an object with
                    // a type field.
                    sendregidresponse = CallWebServiceReader.excutePost(sendPostData.toString());
                    JSONObject jol=new JSONObject(sendregidresponse);
                    String type=jol.getString("type");
                    // A reply that parses but whose type isn't success skips both the audio update
                    // and the counter.
                    if(type.equals("success"))
                    {
                        getaudiodata();

                        setpreference();
                    }

                } catch (Exception e) {
                    // Any failure, whether network, a null or malformed reply, or a missing type,
                    // still runs the audio update, but the counter is not raised.
                    getaudiodata();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void res) {
                super.onPostExecute(res);

            }
        };
        updateTask.execute();
    }

    /**
     * Fetches audio catalog changes since the stored date and writes them to the local database.
     */
    private void getaudiodata()
    {

        AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                StrictMode.setThreadPolicy(policy);

                JSONObject sendPostData = new JSONObject();
                try {
                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                    try {
                        sendPostData.put("request","get_audio_update");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        sendPostData.put("last_updated_date",ssdmprefrence.getString("lastUpdatedDate",""));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stores the raw reply for onPostExecute, which parses it on the main thread.
                    sendregidresponse = CallWebServiceReader.excutePost(sendPostData.toString());

                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        sendPostData.put("request","get_audio_update");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        sendPostData.put("last_updated_date",ssdmprefrence.getString("lastUpdatedDate",""));

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

                return null;
            }


            @Override
            protected void onPostExecute(Void res) {
                super.onPostExecute(res);

                try {
                    // All three arrays are read before any insert, so a reply missing one of them
                    // writes nothing; a null or malformed reply also ends in the catch.
                    JSONObject jol = new JSONObject(sendregidresponse);
                    JSONArray audiosections = jol.getJSONArray("audio_sections");
                    JSONArray audioalbum = jol.getJSONArray("audio_albums");
                    JSONArray audioalbumtrack = jol.getJSONArray("audio_album_tracks");
                    for(int i=0;i<audiosections.length();i++)
                    {
                        JSONObject sections=audiosections.getJSONObject(i);
                        // INSERT OR REPLACE lets a record that breaks a uniqueness constraint
                        // replace the existing row instead of failing, so records sent again
                        // update in place.
                        String inserssection="INSERT OR REPLACE INTO audio_sections(section_id,name,image,is_deleted,sort_id) VALUES(?,?,?,?,?)";
                        // Spaces in the image path become %20 for use as a URL; the id is read as
                        // an int and stored as its decimal text, e.g. 7 becomes 7 as a string.
                        db.execSQL(inserssection, new Object[]{String.valueOf(sections.getInt("section_id")), sections.getString("name"), sections.getString("image").replace(" ","%20"), sections.getString("is_deleted"), sections.getString("sort_id")});


                    }
                    for(int j=0;j<audioalbum.length();j++)
                    {
                        JSONObject album=audioalbum.getJSONObject(j);
                        String insertalbum="INSERT OR REPLACE INTO audio_albums(album_id,name,image,is_deleted,section_id,sort_id) VALUES(?,?,?,?,?,?)";
                        db.execSQL(insertalbum, new Object[]{String.valueOf(album.getInt("album_id")), album.getString("name"), album.getString("image").replace(" ","%20"), album.getString("is_deleted"), album.getString("section_id"), album.getString("sort_id")});


                    }
                    for(int k=0;k<audioalbumtrack.length();k++)
                    {
                        JSONObject track=audioalbumtrack.getJSONObject(k);
                        String inserttrack="INSERT OR REPLACE INTO audio_album_tracks(track_id,name,url,is_deleted,album_id,sort_id) VALUES(?,?,?,?,?,?)";
                        // Track urls get the same space encoding as the image paths above.
                        db.execSQL(inserttrack, new Object[]{String.valueOf(track.getInt("track_id")), track.getString("name"), track.getString("url").replace(" ","%20"), track.getString("is_deleted"), track.getString("album_id"), track.getString("sort_id")});


                    }
                    // The date is saved only after every row is written; a failure partway keeps
                    // the rows already inserted, since no transaction wraps them, and keeps the
                    // old date, so the next launch asks for the same changes again.
                    SharedPreferences.Editor editor = ssdmprefrence.edit();

                    editor.putString("lastUpdatedDate",jol.getString("last_updated_date"));
                    editor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        updateTask.execute();
    }

    /**
     * Loads the stored counter into lengths, 0 when absent; a read error is only logged and leaves
     * lengths as it was.
     */
    private void getLen()
    {
        try
        {
            SharedPreferences msharedpreflauncher = getSharedPreferences("mychattedipreflauncher", Context.MODE_PRIVATE);
            lengths = msharedpreflauncher.getInt("length", 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The counter is read fresh before incrementing, e.g. stored 4 becomes 5. The log shows the
     * field before that read.
     */
    private void setpreference()
    {
        Log.i("Length2", "" + lengths);
        // Called only after a success reply to registration, so the stored value counts successful
        // registrations, starting at 1 from the default 0.
        SharedPreferences msharedpreflauncher = getSharedPreferences("mychattedipreflauncher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = msharedpreflauncher.edit();
        getLen();
        lengths = lengths + 1;
        editor.putInt("length", lengths);
        editor.commit();
    }

    /**
     * Set by startThread to the Firebase token, which can be null, and read by sendgcmid for the
     * DeviceToken field.
     */
    public static String regId="";
    /**
     * Shows the message extra of a received broadcast as a long toast, holding a wake lock from
     * WakeLocker only around that call.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString("message");
                    WakeLocker.acquire(getApplicationContext());

                    // Showing received message
                    Toast.makeText(getApplicationContext(), "New Message: " + newMessage,Toast.LENGTH_LONG).show();

                    WakeLocker.release();
                }
            };

    @Override
    protected void onDestroy() {
        // A splash left before its delay opens no main screen afterwards.
        handler.removeCallbacks(r);
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            // If the receiver isn't registered, unregisterReceiver throws
            // IllegalArgumentException; the catch logs it and GCMRegistrar.onDestroy is then
            // skipped.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Rece Error", "> " + e.getMessage());
        }
        if(finishflag) {
            // Opens this app's details page in system settings so the user can grant storage
            // there, as the dialog text asks.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
        super.onDestroy();
    }

}
