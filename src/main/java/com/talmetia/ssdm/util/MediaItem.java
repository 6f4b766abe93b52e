package com.talmetia.ssdm.util;

/**
 * One entry of PlayerConstants.SONGS_LIST: what SongService plays (path: a local file or the
 * track's URL) and the title the player screen shows.
 */
public class MediaItem {
    String path;
    String title;
    String album;
    String artist;
    long albumId;
    String composer;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    @Override
    public String toString() {
        return title;
    }
}
