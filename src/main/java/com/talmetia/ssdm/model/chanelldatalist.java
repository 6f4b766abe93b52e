package com.talmetia.ssdm.model;

import android.graphics.Bitmap;

/**
 * One video of the channel list: the search item's id and snippet, and the views and length
 * read from its details request.
 */
public class chanelldatalist {
    String videoid;
    String publishedAt;
    String title;
    String description;
    String image;
    String videoViews;
    String videoLangth;
    Bitmap defaultimg;

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The default thumbnail's URL.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoViews() {
        return videoViews;
    }

    public void setVideoViews(String videoViews) {
        this.videoViews = videoViews;
    }

    public String getVideoLangth() {
        return videoLangth;
    }

    public void setVideoLangth(String videoLangth) {
        this.videoLangth = videoLangth;
    }

    /**
     * Background bitmap of the row's image area; null unless set, which leaves it empty.
     */
    public Bitmap getDefaultimg() {
        return defaultimg;
    }
}
