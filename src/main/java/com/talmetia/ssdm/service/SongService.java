package com.talmetia.ssdm.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talmetia.ssdm.AudioSingleAlbumListActivity;
import com.talmetia.ssdm.R;
import com.talmetia.ssdm.util.MediaItem;
import com.talmetia.ssdm.util.PlayerConstants;

/**
 * The app's player. It plays PlayerConstants.SONGS_LIST[SONG_NUMBER] (a local file or the track's
 * URL) with one MediaPlayer, answers the song-change, play/pause and seek handlers it sets in
 * PlayerConstants, reports progress to PROGRESSBAR_HANDLER every second while playing, and goes
 * on to the next song when one ends.
 */
public class SongService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
    private static final String LOG_CLASS = "SongService";
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private MediaPlayer mp;
    // true from onPrepared until the next reset: only then may the player start, pause or seek
    private boolean prepared = false;
    private Handler progressHandler;
    private Runnable progressRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnSeekCompleteListener(this);

        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                sendProgress();
                if (prepared && mp.isPlaying()) {
                    progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        };

        // Any message: play the song SONG_NUMBER now points at.
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                playCurrentSong();
                return true;
            }
        });

        // obj is the play or pause word sent by Controls.
        PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String message = (String) msg.obj;
                // While the song is still preparing only the flag changes; onPrepared reads it.
                if (message.equalsIgnoreCase(getResources().getString(R.string.audio_play))) {
                    PlayerConstants.SONG_PAUSED = false;
                    if (prepared) {
                        mp.start();
                        startProgress();
                    }
                } else if (message.equalsIgnoreCase(getResources().getString(R.string.audio_pause))) {
                    PlayerConstants.SONG_PAUSED = true;
                    if (prepared && mp.isPlaying()) {
                        mp.pause();
                    }
                    progressHandler.removeCallbacks(progressRunnable);
                }
                updateScreen();
                return true;
            }
        });

        // The seek bar sends the position as a percent of the song (0..100) when let go.
        PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle b = msg.getData();
                if (prepared && b.getBoolean("flag_isSeek", false)) {
                    int percent = b.getInt("msg_Manually_Progress", 0);
                    try {
                        int duration = mp.getDuration();
                        mp.seekTo((int) ((long) duration * percent / 100));
                    } catch (Exception e) {
                        Log.e(LOG_CLASS, "seek: " + e);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Each start plays the current song, so starting the service again switches to the song the
     * screen has just picked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playCurrentSong();
        return START_STICKY;
    }

    private void playCurrentSong() {
        progressHandler.removeCallbacks(progressRunnable);
        if (PlayerConstants.SONGS_LIST.size() <= 0) {
            return;
        }
        if (PlayerConstants.SONG_NUMBER < 0 || PlayerConstants.SONG_NUMBER >= PlayerConstants.SONGS_LIST.size()) {
            PlayerConstants.SONG_NUMBER = 0;
        }
        MediaItem data = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
        PlayerConstants.SONG_PAUSED = false;
        try {
            prepared = false;
            mp.reset();
            mp.setDataSource(data.getPath());
            // A URL can take a while to buffer, so preparing runs off the caller and
            // onPrepared starts the song.
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(LOG_CLASS, "Cannot play " + data.getPath() + ": " + e);
            PlayerConstants.SONG_PAUSED = true;
        }
        updateScreen();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        if (!PlayerConstants.SONG_PAUSED) {
            player.start();
            startProgress();
        }
        updateScreen();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        sendProgress();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Controls.nextControl(getApplicationContext());
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(LOG_CLASS, "MediaPlayer error " + what + "/" + extra);
        prepared = false;
        PlayerConstants.SONG_PAUSED = true;
        progressHandler.removeCallbacks(progressRunnable);
        updateScreen();
        // Handled: no completion call, so a broken track does not skip through the list.
        return true;
    }

    private void startProgress() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    private void sendProgress() {
        Handler handler = PlayerConstants.PROGRESSBAR_HANDLER;
        if (handler == null || !prepared) {
            return;
        }
        try {
            int position = mp.getCurrentPosition();
            int duration = mp.getDuration();
            int percent = duration > 0 ? (int) ((long) position * 100 / duration) : 0;
            handler.sendMessage(handler.obtainMessage(0, new Integer[]{position, duration, percent}));
        } catch (Exception e) {
            Log.e(LOG_CLASS, "progress: " + e);
        }
    }

    // The player screen may be gone; then there is nothing to update.
    private void updateScreen() {
        try {
            AudioSingleAlbumListActivity.changeUI();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        progressHandler.removeCallbacks(progressRunnable);
        prepared = false;
        mp.release();
        PlayerConstants.SONG_CHANGE_HANDLER = null;
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
        PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER = null;
        PlayerConstants.SONG_PAUSED = true;
        super.onDestroy();
    }
}
