/*
 * Helpers for an audio player: they build a playlist of MediaItem objects from the song data held
 * statically by AudioSingleAlbumListActivity, load album-art bitmaps, format durations and check
 * the platform version and running services. listOfSongs first calls getMP3fileName, which
 * replaces the two shared static name lists and creates the album folder through
 * takeStorageLocation. The lists must exist before the loop checks membership in them. In both
 * bitmap loaders, any Error or Exception is swallowed and the result stays null.
 */
package com.talmetia.ssdm.util;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.talmetia.ssdm.AudioSingleAlbumListActivity;
import com.talmetia.ssdm.R;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class UtilFunctions {

    static String LOG_CLASS = "UtilFunctions";
    private static final String FOLDER_NAME = "SSDM/Audio_Files";
    /**
     * Shared static state, replaced with new empty lists on each getMP3fileName call.
     */
    public static ArrayList<String> mp3File_ArrayList;
    public static ArrayList<String> split_mp3File_ArrayList;

    /**
     * Matches against the fully qualified class name of each running service, so a simple class
     * name will not match.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * The albumId argument only selects the folder prepared by getMP3fileName; the songs
     * themselves come from AudioSingleAlbumListActivity.audiosongdatalist.
     */
    public static ArrayList<MediaItem> listOfSongs( Context context,String albumId) {
        getMP3fileName(albumId);
        ArrayList<MediaItem> songList = new ArrayList<>();
       for ( int i=0; i< AudioSingleAlbumListActivity.audiosongdatalist.size();i++){
        MediaItem mediaItem = new MediaItem();
           // The membership check uses the untrimmed name, while the path built below uses the
           // trimmed name.
           if (split_mp3File_ArrayList.contains(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName())){
               // Points at a local copy under the external storage folder, in the song's album_id
               // subfolder, as trimmed name plus ".mp3".
               mediaItem.setPath(Environment.getExternalStorageDirectory()+"/"+FOLDER_NAME+"/"+AudioSingleAlbumListActivity.audiosongdatalist.get(i).getAlbum_id()+"/"+ AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName().trim()+".mp3");
           }else {
               mediaItem.setPath(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getUrl());
           }
           mediaItem.setTitle(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName().trim());
        mediaItem.setAlbum(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName().trim());
        mediaItem.setArtist(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName().trim());
        // The list index, not a media-store album id, is stored as the album id.
        mediaItem.setAlbumId(i);
        mediaItem.setComposer(AudioSingleAlbumListActivity.audiosongdatalist.get(i).getName().trim());
        songList.add(mediaItem);
       }

        return songList;
    }

    //get album art for notification etc

    public static Bitmap getAlbumart(Context context,Long album_id) {

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try
        {
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null)
            {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd,null,options);
                // The descriptor is closed only after decoding has read it.
                pfd.close();

            }
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }

    //Used in case of errors
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // Decodes the launcher icon as a fallback image; any failure leaves the result null.
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * For example, 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour, so "1:02:05". 65,000 ms
     * gives "01:05". Hours are not zero-padded or wrapped.
     */
    public static String getDuration(long durationMs) {

        long durationSeconds  = (durationMs / 1000) % 60;
        long durationMinutes  = (durationMs / (1000 * 60)) % 60;
        long durationHours    = (durationMs / (1000 * 60 * 60));
        String durationSecondsString = ((durationSeconds < 10) ? "0"  : "")+ durationSeconds;
        String durationMinutesString = ((durationMinutes < 10) ? "0"  : "") + durationMinutes;
        String   durationHoursString = ""+durationHours;
        if (durationHours > 0 ) {
            return durationHoursString + ":" + durationMinutesString + ":" + durationSecondsString;
        }else {
            return durationMinutesString + ":" + durationSecondsString;
        }


    }

    /**
     * Determines if Android version support notification with
     * big style notification options
     * @return true if new api exists; false if not.
     */
    public static boolean currentVersionSupportBigNotification() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            return true;
        }

        return false;
    }

    /**
     * Determines if Android version support notification with
     * lock screen controls
     * @return true if new api exists; false if not.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return true;
        }
        return false;
    }

    // Resets the file lists and makes sure the album folder exists
    public static void getMP3fileName(String albumId) {
        // Both lists are replaced before any lookup, so entries from a previous album do not carry
        // over.
        mp3File_ArrayList = new ArrayList<>();
        split_mp3File_ArrayList = new ArrayList<>();
        // Called for its side effect of creating the album folder when it is missing.
        String fileLocation = takeStorageLocation(FOLDER_NAME + "/" + albumId + "/");

        File home = new File(fileLocation);
        home.listFiles();
    }

    /**
     * The resulting path joins the chosen root directory with fileLocation. Missing directories
     * are created with mkdirs, and the path string is returned whether or not creation succeeds.
     */
    public static String takeStorageLocation(String fileLocation){

        String dirLocation = "";
        if(Environment.getDataDirectory().equals("mounted")){
            dirLocation = Environment.getDataDirectory().toString();
            File internalDirectory = new File(dirLocation,fileLocation);
            if(!internalDirectory.exists()){
                internalDirectory.mkdirs();
            }
            return internalDirectory.toString();
        }else {
            // Builds the folder under the external storage root.
            dirLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
            File externalDirectory = new File(dirLocation + "/" + fileLocation);
            if(!externalDirectory.exists()){
                externalDirectory.mkdirs();
            }
            return externalDirectory.toString();

        }
    }
}
