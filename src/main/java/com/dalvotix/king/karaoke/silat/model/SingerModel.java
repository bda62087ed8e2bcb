package com.dalvotix.king.karaoke.silat.model;

/**
 * One singer of the bundled JSON list ({"name": …, "thumb": …}). The liked flag is not in the JSON;
 * it is set from the singers table.
 */
public class SingerModel {
    private String name;
    private String thumb;
    private transient boolean liked;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
