/*
 * An ArrayList of YouTube API Video objects that also carries one extra string, the next-page
 * token, which stays null until set.
 */
package com.dalvotix.king.karaoke.silat.model;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;

public class PlaylistVideos extends ArrayList<Video>
{

    private String mNextPageToken;

    public String getNextPageToken()
    {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken)
    {
        mNextPageToken = nextPageToken;
    }
}
