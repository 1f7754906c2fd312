/*
 * Realm model for one video lesson. The constructor fills the list item's fields. thumbnailsName
 * and duration start null and are filled later through their setters, so a row read before then
 * has no thumbnail name or duration.
 */
package ru.melvono.mtskassa_instruction.model;

import io.realm.RealmObject;

/**
 * A stored video lesson with the thumbnail and duration taken from its file.
 */
public class VideoRealm extends RealmObject {

    private String id;
    private String name;
    private String url;
    private String fileName;
    private int sort;
    private boolean isFavorite;
    /**
     * A file name rather than an image; it stays null until setThumbnailsName is called.
     */
    private String thumbnailsName;
    /**
     * Stored as a String, so any formatting must be done before setDuration is called.
     */
    private String duration;

    public VideoRealm(String id, String name, String url, String fileName, int sort) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getThumbnailsName() {
        return thumbnailsName;
    }

    public String getDuration() {
        return duration;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setThumbnailsName(String thumbnailsName) {
        this.thumbnailsName = thumbnailsName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
