package com.talmetia.ssdm.service;

import android.content.Context;

import com.talmetia.ssdm.R;
import com.talmetia.ssdm.util.PlayerConstants;

/**
 * Player buttons. Each one only messages SongService through the PlayerConstants handlers, so
 * nothing happens while the service is not running (its handlers are null then).
 */
public class Controls {
    static String LOG_CLASS = "Controls";

    public static void playControl(Context context) {
        sendMessage(context.getResources().getString(R.string.audio_play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context.getResources().getString(R.string.audio_pause));
    }

    /**
     * Steps to the next song; after the last one it goes back to the first.
     */
    public static void nextControl(Context context) {
        if (PlayerConstants.SONG_CHANGE_HANDLER == null || PlayerConstants.SONGS_LIST.size() <= 0) {
            return;
        }
        if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
            PlayerConstants.SONG_NUMBER++;
        } else {
            PlayerConstants.SONG_NUMBER = 0;
        }
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
    }

    /**
     * Steps to the previous song; before the first one it goes to the last.
     */
    public static void previousControl(Context context) {
        if (PlayerConstants.SONG_CHANGE_HANDLER == null || PlayerConstants.SONGS_LIST.size() <= 0) {
            return;
        }
        if (PlayerConstants.SONG_NUMBER > 0 && PlayerConstants.SONG_NUMBER < PlayerConstants.SONGS_LIST.size()) {
            PlayerConstants.SONG_NUMBER--;
        } else {
            PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.size() - 1;
        }
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
    }

    private static void sendMessage(String message) {
        if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
            PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        }
    }
}
