package com.dalvotix.king.karaoke.silat.model;

/**
 * One recording of the records folder, with its size and date already formatted for display.
 */
public class AudioModel {
    private String title;
    private String size;
    private String date;
    private String path;

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
