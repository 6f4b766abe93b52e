package com.talmetia.ssdm.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Player state shared by the album screen, Controls and SongService.
 */
public class PlayerConstants {
    //List of Songs
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();
    //Index of the song in SONGS_LIST that is playing or is to be played
    public static int SONG_NUMBER = 0;
    //true while nothing plays
    public static boolean SONG_PAUSED = true;
    //SongService plays SONGS_LIST[SONG_NUMBER] on any message; null while no service runs
    public static Handler SONG_CHANGE_HANDLER;
    //SongService plays or pauses on a message whose obj is the play or pause word
    public static Handler PLAY_PAUSE_HANDLER;
    //The screen's handler for progress: obj is Integer[]{position ms, duration ms, percent}
    public static Handler PROGRESSBAR_HANDLER;
    //SongService seeks to the percent "msg_Manually_Progress" when "flag_isSeek" is set
    public static Handler MANUALLY_PROGRESS_SEEKBARHANDLER;
}
