/*
 * Shows the tracks of one album, read from the local SQLite table audio_album_tracks, and drives
 * playback through SongService and the shared state in PlayerConstants. onCreate calls setupviews,
 * which reads the album extras from the launching Intent, fills audiosongdatalist and rebuilds
 * PlayerConstants.SONGS_LIST, and then binds the list and the transport buttons. Tapping a track
 * sets PlayerConstants.SONG_NUMBER and installs a progress handler, while setupplayer starts the
 * service or sends a song-change message on a background task. The static updateUI, changeButton
 * and changeUI work on the views of the most recently created instance. The SharedPreferences flag
 * notificationdelete decides whether playback starts or the state stays paused.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.adapters.SongListLazyAdapter;
import com.talmetia.ssdm.model.AudioAlbumTracksItems;
import com.talmetia.ssdm.model.CallWebServiceReader;
import com.talmetia.ssdm.model.DBHandler;
import com.talmetia.ssdm.model.Utilities;
import com.talmetia.ssdm.service.Controls;
import com.talmetia.ssdm.service.SongService;
import com.talmetia.ssdm.util.MediaItem;
import com.talmetia.ssdm.util.PlayerConstants;
import com.talmetia.ssdm.util.UtilFunctions;

import java.util.ArrayList;

public class AudioSingleAlbumListActivity extends Activity {
    ImageView imgalbumimage;
    ImageButton imgbtnback;
    LinearLayout llimgbtnback, llout;
    /**
     * Static so that the static methods changeButton and changeUI can toggle them; setupviews
     * overwrites them each time the activity is created.
     */
    static Button btn_play_pause, btn_play_pause_pause;
    Button btn_backward, btn_forward;
    ListView albumlistview;
    /**
     * Set to this in setupviews; the static methods use it for runOnUiThread and to reach the
     * connectivity service.
     */
    static Activity activity;
    CallWebServiceReader cws;
    /**
     * Filled by getalbumlist in sort_id order and shared with the adapter; the item-click handler
     * reads a track's url and name by list position.
     */
    public static ArrayList<AudioAlbumTracksItems> audiosongdatalist;
    SongListLazyAdapter songlistadapter;
    TextView textViewheadercount;
    /**
     * Album id taken from the Intent extra; updateUI passes it to UtilFunctions.getMP3fileName on
     * every refresh.
     */
    public static String albumid;
    SQLiteDatabase db;
    DBHandler dbHandler;
    Runnable runnable;
    SharedPreferences spalbumname;
    SharedPreferences ssdmpref;
    static TextView txtstarttime, txtendtime, txt_track_name;
    private Utilities utils;
    SeekBar songseekbar;
    /**
     * Holds the url of the most recently tapped track.
     */
    String audiourl = "";
    ConnectivityManager conMgrFB;
    /**
     * The MediaItem at PlayerConstants.SONG_NUMBER, reassigned on every updateUI call.
     */
    static MediaItem data;
    private static final String LOG_TAG = "AudioSingleAlbum";
    /**
     * Context for the progress dialog in setupplayer, chosen by API level in setupviews, so
     * setupviews must run before any track is played.
     */
    ContextThemeWrapper themedContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_single_album_list_page_view);
        // setupviews must run first, because every listener below uses the views and preferences
        // it assigns.
        setupviews();

        imgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });

        llimgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });

        albumlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                Toast.makeText(activity, "Playing Now, Please wait a few seconds...", Toast.LENGTH_LONG).show();
                audiourl = audiosongdatalist.get(position).getUrl();

                // A track whose name is in UtilFunctions.split_mp3File_ArrayList plays without a
                // connectivity check; any other track needs an active network that is both
                // available and connected, or else only a toast is shown.
                if (UtilFunctions.split_mp3File_ArrayList.contains(audiosongdatalist.get(position).getName())) {
                    setupplayer();
                    // updateUI later reads PlayerConstants.SONGS_LIST at this index, so the rows
                    // of this list and that list are expected to share one order.
                    PlayerConstants.SONG_NUMBER = position;
                    try {
                        // msg.obj is an Integer array: element 0 goes to the start-time text and
                        // element 1 to the end-time text, both formatted by
                        // UtilFunctions.getDuration, and element 2 becomes the seek bar progress.
                        // The handler is created on the main thread here, so its messages run
                        // where the views may be touched.
                        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Integer[] progressvalues = (Integer[]) msg.obj;
                                txtstarttime.setText(UtilFunctions.getDuration(progressvalues[0]));
                                txtendtime.setText(UtilFunctions.getDuration(progressvalues[1]));
                                songseekbar.setProgress(progressvalues[2]);
                            }

                        };
                    } catch (Exception e) {
                        System.out.println("Error At Progress Handle: " + e);
                    }

                } else if (conMgrFB.getActiveNetworkInfo() != null && conMgrFB.getActiveNetworkInfo().isAvailable() && conMgrFB.getActiveNetworkInfo().isConnected()) {
                    setupplayer();
                    PlayerConstants.SONG_NUMBER = position;
                    try {
                        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Integer[] progressvalues = (Integer[]) msg.obj;
                                txtstarttime.setText(UtilFunctions.getDuration(progressvalues[0]));
                                txtendtime.setText(UtilFunctions.getDuration(progressvalues[1]));
                                songseekbar.setProgress(progressvalues[2]);
                            }

                        };
                    } catch (Exception e) {
                        System.out.println("Error At Progress Handle: " + e);
                    }

                } else {
                    Toast.makeText(activity, "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        songseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.obtainMessage();
                    Bundle b = new Bundle();
                    // If MANUALLY_PROGRESS_SEEKBARHANDLER has not been set, the resulting
                    // exception is swallowed and the drag has no effect.
                    b.putInt("msg_Manually_Progress", seekBar.getProgress());
                    b.putBoolean("flag_isSeek", true);
                    msg.setData(b);
                    PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.sendMessage(msg);
                } catch (Exception e) {

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        btn_play_pause_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing sets SONG_PAUSED and then swaps the buttons so that the play button
                // shows.
                Controls.pauseControl(getApplicationContext());
                PlayerConstants.SONG_PAUSED = true;
                Log.i("pause click ", "pause");
                changeButton();
            }
        });

        btn_play_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When notificationdelete is set, play clears it, marks the song as unpaused and
                // either starts SongService or, if it already runs, sends an empty message to
                // SONG_CHANGE_HANDLER; otherwise it only calls Controls.playControl.
                if (ssdmpref.getBoolean("notificationdelete", false)) {
                    Log.i("in if", ssdmpref.getBoolean("notificationdelete", false) + "");
                    SharedPreferences.Editor editor = ssdmpref.edit();
                    editor.putBoolean("notificationdelete", false);
                    // commit writes synchronously, so later reads of ssdmpref, such as in
                    // setupplayer, already see false.
                    editor.commit();
                    PlayerConstants.SONG_PAUSED = false;
                    changeUI();
                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                        // Start service
                        Intent serviceIntent = new Intent(getApplicationContext(), SongService.class);
                        startService(serviceIntent);
                    } else {
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    }
                } else {

                    Controls.playControl(getApplicationContext());
                }

            }
        });

        btn_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "Playing Now, Please wait a few seconds...", Toast.LENGTH_LONG).show();
                // updateUI runs before the control call, so it shows the title at SONG_NUMBER as
                // it stands at the moment of the click.
                updateUI();
                Controls.nextControl(getApplicationContext());
            }
        });

        btn_backward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "Playing Now, Please wait a few seconds...", Toast.LENGTH_LONG).show();
                updateUI();
                Controls.previousControl(getApplicationContext());
            }
        });
    }

    /**
     * Starts or switches playback off the main thread behind a dialog that cannot be cancelled,
     * then refreshes the title and the buttons when done.
     */
    private void setupplayer() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // With notificationdelete false, SongService is started if it is not running, and
                // otherwise an empty message goes to SONG_CHANGE_HANDLER. With the flag true, the
                // state is set to paused and changeUI refreshes the screen, while changeButton
                // posts its view changes to the main thread.
                if (!ssdmpref.getBoolean("notificationdelete", false)) {
                    PlayerConstants.SONG_PAUSED = false;

                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                        // Start service
                        Intent serviceIntent = new Intent(getApplicationContext(), SongService.class);
                        startService(serviceIntent);
                    } else {
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    }
                } else {
                    PlayerConstants.SONG_PAUSED = true;
                    changeUI();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the dialog is dismissed and the title
                // and buttons are refreshed there after the background step.
                pd.dismiss();
                updateUI();
                changeButton();
            }
        }.execute();
    }

    /**
     * activity is set first because DBHandler, the preferences and the static methods use it.
     * getalbumlist must run before the adapter is created because it assigns audiosongdatalist.
     */
    private void setupviews() {
        activity = this;
        cws = new CallWebServiceReader();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getWritableDatabase();
        // Uses the Holo light dialog theme from Honeycomb on, and the older light no-title theme
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        }
        conMgrFB = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        ssdmpref = activity.getSharedPreferences("ssdmpref", Context.MODE_PRIVATE);
        spalbumname = activity.getSharedPreferences("albumname", Context.MODE_PRIVATE);
        textViewheadercount = (TextView) findViewById(R.id.textViewheadercount);
        imgalbumimage = (ImageView) findViewById(R.id.imgalbumimage);
        albumlistview = (ListView) findViewById(R.id.albumlistview);
        imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
        llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
        llout = (LinearLayout) findViewById(R.id.llout);
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);
        btn_play_pause_pause = (Button) findViewById(R.id.btn_play_pause_pause);
        btn_backward = (Button) findViewById(R.id.btn_backward);
        btn_forward = (Button) findViewById(R.id.btn_forward);
        songseekbar = (SeekBar) findViewById(R.id.songseekbar);
        txtstarttime = (TextView) findViewById(R.id.txtstarttime);
        txtendtime = (TextView) findViewById(R.id.txtendtime);
        txt_track_name = (TextView) findViewById(R.id.txt_track_name);
        utils = new Utilities();

        Intent in = getIntent();
        String audioalbumname = in.getStringExtra("audioalbumname");
        String albumname = in.getStringExtra("albumname");
        String imageurl = in.getStringExtra("imageurl");
        albumid = in.getStringExtra("albumid");
        textViewheadercount.setText(audioalbumname);

        // The same drawable serves as the placeholder while loading and as the fallback if the
        // image fails to load.
        Picasso.get().load(imageurl).error(activity.getResources().getDrawable(R.drawable.audio_play_bg)).placeholder(activity.getResources().getDrawable(R.drawable.audio_play_bg)).into(imgalbumimage);

        getalbumlist(albumid);
        songlistadapter = new SongListLazyAdapter(activity, audiosongdatalist);
        albumlistview.setAdapter(songlistadapter);
    }

    /**
     * Loads the album's non-deleted tracks into audiosongdatalist and rebuilds the shared
     * PlayerConstants.SONGS_LIST for the same id.
     */
    private void getalbumlist(String id) {
        audiosongdatalist = new ArrayList<>();
        // The album id is bound and cast like a numeric literal
        String query = "SELECT * FROM audio_album_tracks" + " WHERE is_deleted= 0" + " AND album_id = CAST(? AS INTEGER)" + " ORDER BY CAST(sort_id AS  INTEGER)";
        Log.i("query:", query);
        // The cast in ORDER BY makes the sort numeric: sort_id values "2", "10" and "1" come out
        // as 1, 2, 10 rather than the text order 1, 10, 2.
        Cursor songlistc = db.rawQuery(query, new String[]{String.valueOf(id)});
        // startManagingCursor hands the cursor's lifecycle to the activity, which is why it is not
        // closed here.
        startManagingCursor(songlistc);
        // An album with no matching rows leaves the list, and so the screen, empty.
        while (songlistc.moveToNext()) {
            AudioAlbumTracksItems tdi = new AudioAlbumTracksItems();
            String trackid, trackname, trackfile, is_delete_temp, trackalbumid;
            // Every column is read as a string, numeric ones included, to match the setters of
            // AudioAlbumTracksItems.
            trackid = songlistc.getString(songlistc.getColumnIndex("track_id"));
            trackname = songlistc.getString(songlistc.getColumnIndex("name"));
            trackfile = songlistc.getString(songlistc.getColumnIndex("url"));
            is_delete_temp = songlistc.getString(songlistc.getColumnIndex("is_deleted"));
            trackalbumid = songlistc.getString(songlistc.getColumnIndex("album_id"));
            tdi.setTrack_id(trackid);
            tdi.setName(trackname);
            tdi.setUrl(trackfile);
            tdi.setIs_deleted(is_delete_temp);
            tdi.setAlbum_id(trackalbumid);
            audiosongdatalist.add(tdi);
        }

        // The shared playback list is replaced by UtilFunctions.listOfSongs for this album id, so
        // SONG_NUMBER indexes into the album just opened.
        PlayerConstants.SONGS_LIST.clear();
        if (PlayerConstants.SONGS_LIST.size() <= 0) {
            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(activity, id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in setupviews, then resets notificationdelete to false
        // and ignores any error from doing so.
        dbHandler.close();
        try {
            SharedPreferences.Editor editor = ssdmpref.edit();
            editor.putBoolean("notificationdelete", false);
            editor.commit();
        } catch (Exception ec) {
        }
    }

    /**
     * Refreshes the track title from PlayerConstants.SONGS_LIST at SONG_NUMBER; any exception,
     * such as an index past the end of the list, is swallowed and leaves the title unchanged.
     */
    public static void updateUI() {
        try {
            UtilFunctions.getMP3fileName(albumid);
            data = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            String _title = data.getTitle();
            if (UtilFunctions.split_mp3File_ArrayList.contains(_title)) {

            } else {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                } else {

                }
            }
            txt_track_name.setText(_title);
        } catch (Exception e) {

        }
    }

    /**
     * Shows exactly one of the two buttons: play while SONG_PAUSED is true, pause otherwise.
     * runOnUiThread allows calls from background threads, as in setupplayer.
     */
    public static void changeButton() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (PlayerConstants.SONG_PAUSED) {
                    btn_play_pause_pause.setVisibility(View.GONE);
                    btn_play_pause.setVisibility(View.VISIBLE);
                } else {
                    btn_play_pause_pause.setVisibility(View.VISIBLE);
                    btn_play_pause.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refreshes the title first and then the button state.
     */
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The title is refreshed only while SongService runs, but the buttons are always
            // synced to SONG_PAUSED.
            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {

                updateUI();
            }
            changeButton();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onStop() {
        // notificationdelete is cleared each time the screen stops, the same as in onDestroy.
        SharedPreferences.Editor editor = ssdmpref.edit();
        editor.putBoolean("notificationdelete", false);
        editor.commit();
        super.onStop();
    }
}
