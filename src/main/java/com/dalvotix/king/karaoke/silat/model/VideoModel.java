/*
 * A Parcelable value object for one video. Six strings travel through a parcel: id, title,
 * duration, thumbnail URL, view count and like count. writeToParcel and the Parcel constructor
 * must handle them in the same order, or values arrive in the wrong fields. The mark-to-play flag,
 * thumbnail bytes, thumbHeigh and the next-page token are never parcelled.
 */
package com.dalvotix.king.karaoke.silat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
    /**
     * markToPlay, thumbHeigh, thumb and nextPageToken are not written to a parcel, so a copy
     * rebuilt from one has false and nulls here.
     */
    boolean markToPlay=false;
    String videoId;
    String title;
    String duration;
    String thumbUrl;
    String thumbHeigh;
    byte[] thumb;
    String likeCount;
    String viewCount;
    String nextPageToken;

    public VideoModel() {
    }

    /**
     * Reads in the exact order writeToParcel writes; for example, viewCount is read before
     * likeCount because it is written first.
     */
    public VideoModel(Parcel in) {
        this.videoId = in.readString();
        this.title = in.readString();
        this.duration = in.readString();
        this.thumbUrl = in.readString();
        this.viewCount=in.readString();
        this.likeCount=in.readString();
    }

    public String getDuration() {
        return duration;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public String getThumbHeigh() {
        return thumbHeigh;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getViewCount() {
        return viewCount;
    }

    public boolean isMarkToPlay() {
        return markToPlay;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setMarkToPlay(boolean markToPlay) {
        this.markToPlay = markToPlay;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }

    public void setThumbHeigh(String thumbHeigh) {
        this.thumbHeigh = thumbHeigh;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; swapping any two writes here without swapping
        // the reads would swap those values on the receiving side.
        dest.writeString(this.videoId);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.viewCount);
        dest.writeString(this.likeCount);
    }
}
