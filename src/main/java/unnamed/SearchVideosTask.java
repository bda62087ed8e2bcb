/*
 * Runs a YouTube Data API search on a background thread and returns the next-page token together
 * with full Video records. The search is tried with API keys 0 through 6 from ApiKeyDecoder, each
 * retry nested in the catch of the attempt before. The key that worked is reused for a videos.list
 * call that fetches title, duration and statistics for the found IDs. Most failures give null
 * instead of an exception.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchVideosTask extends AsyncTask<String, Void, Pair<String, List<Video>>> {
    /**
     * Each page asks for at most 10 results.
     */
    private static final Long DEFAULT_MAX_RESULTS = 10L;

    private YouTube youtube;
    private String order;

    /**
     * An empty order becomes "relevance"; any other value is passed to setOrder as given. A null
     * order throws NullPointerException.
     */
    public SearchVideosTask(YouTube youtube, String order) {
        this.youtube = youtube;
        if (!order.equalsIgnoreCase(""))
            this.order = order;
        else
            this.order = "relevance";
    }

    /**
     * params[0] is the query. The page token is read only when exactly two params are given, so a
     * third param means the first page is fetched.
     */
    protected Pair<String, List<Video>> searchVideos(String... params) {
        if (youtube == null) {
            return null;
        }

        String query = params[0];

        String nextPageToken = null;
        // Records which key succeeded, so that the videos.list request below uses the same one.
        int keyIndex = 0;
        if (params.length == 2) {
            nextPageToken = params[1];
        }

        // each failed request retries with the next API key
        SearchListResponse searchResponse = null;
        // This first attempt catches only IOException, so any other exception here leaves the
        // method. The later attempts catch every Exception.
        try {
            searchResponse =
                    youtube.search().list("id,snippet")
                            .setKey(new ApiKeyDecoder().getKey(keyIndex))
                            .setType("video")
                            .setOrder(order)
                            .setPageToken(nextPageToken)
                            .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                            .setMaxResults(DEFAULT_MAX_RESULTS)
                            .setQ(query)
                            .execute();
        } catch (IOException e) {
            try {
                keyIndex = 1;
                searchResponse =
                        youtube.search().list("id,snippet")
                                .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                .setType("video")
                                .setOrder(order)
                                .setPageToken(nextPageToken)
                                .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                .setMaxResults(DEFAULT_MAX_RESULTS)
                                .setQ(query)
                                .execute();
            } catch (Exception ex) {
                try {
                    keyIndex = 2;
                    searchResponse =
                            youtube.search().list("id,snippet")
                                    .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                    .setType("video")
                                    .setOrder(order)
                                    .setPageToken(nextPageToken)
                                    .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                    .setMaxResults(DEFAULT_MAX_RESULTS)
                                    .setQ(query)
                                    .execute();
                } catch (Exception exc) {
                    try {
                        keyIndex = 3;
                        searchResponse =
                                youtube.search().list("id,snippet")
                                        .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                        .setType("video")
                                        .setOrder(order)
                                        .setPageToken(nextPageToken)
                                        .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                        .setMaxResults(DEFAULT_MAX_RESULTS)
                                        .setQ(query)
                                        .execute();
                    } catch (Exception exce) {
                        try {
                            keyIndex = 4;
                            searchResponse =
                                    youtube.search().list("id,snippet")
                                            .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                            .setType("video")
                                            .setOrder(order)
                                            .setPageToken(nextPageToken)
                                            .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                            .setMaxResults(DEFAULT_MAX_RESULTS)
                                            .setQ(query)
                                            .execute();
                        } catch (Exception excep) {
                            try {
                                keyIndex = 5;
                                searchResponse =
                                        youtube.search().list("id,snippet")
                                                .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                                .setType("video")
                                                .setOrder(order)
                                                .setPageToken(nextPageToken)
                                                .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                                .setMaxResults(DEFAULT_MAX_RESULTS)
                                                .setQ(query)
                                                .execute();
                            } catch (Exception excepti) {
                                try {
                                    keyIndex = 6;
                                    searchResponse =
                                            youtube.search().list("id,snippet")
                                                    .setKey(new ApiKeyDecoder().getKey(keyIndex))
                                                    .setType("video")
                                                    .setOrder(order)
                                                    .setPageToken(nextPageToken)
                                                    .setFields("pageInfo,nextPageToken,items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                                                    .setMaxResults(DEFAULT_MAX_RESULTS)
                                                    .setQ(query)
                                                    .execute();
                                } catch (Exception exception) {
                                    // All seven keys failed, so no result is produced.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (searchResponse == null) {
            Log.e("GetPlaylistAsyncTask", "Failed to get playlist");
            return null;
        }

        List<String> videoIds = new ArrayList<>();
        // IDs keep the search order. The loop stops at the first item whose id cannot be read,
        // dropping that item and every item after it.
        for (SearchResult searchResult : searchResponse.getItems()) {
            try {
                videoIds.add(searchResult.getId().getVideoId());
            } catch (Exception e) {
                break;
            }
        }

        VideoListResponse videoResponse = null;
        // Uses only the key that succeeded; it is not retried with other keys. The IDs are sent
        // comma-joined, for example "a1,b2". An IOException is printed and leads to null.
        try {
            videoResponse =
                    youtube.videos().list("snippet,contentDetails,statistics")
                            .setFields("items(id,snippet(title,description,thumbnails/medium),contentDetails/duration,statistics)")
                            .setKey(new ApiKeyDecoder().getKey(keyIndex))
                            .setId(TextUtils.join(",", videoIds))
                            .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (videoResponse == null) return null;

        try {
            // The token is null on the last page. The list holds the detailed videos, not the raw
            // search results.
            return new Pair<>(searchResponse.getNextPageToken(), videoResponse.getItems());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Delegates to searchVideos. The result goes to the AsyncTask's onPostExecute, which this
     * class does not override.
     */
    @Override
    protected Pair<String, List<Video>> doInBackground(String... params) {
        return searchVideos(params);
    }
}
