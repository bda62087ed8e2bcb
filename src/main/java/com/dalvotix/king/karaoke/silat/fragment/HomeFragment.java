/*
 * Shows a paged list of YouTube videos for one search keyword, with a star on each row that adds
 * the video to a local favorites database or removes it. onCreate builds the YouTube client, opens
 * the database and reads the search order, and onCreateView wires up the views. onActivityCreated
 * checks connectivity and either shows the retry layout or calls loadVideos. loadVideos installs a
 * VideoAdapter over the playlist and, for a new playlist, runs a SearchVideosTask for the first
 * page. Later pages are requested when bindVideo binds the last row while a next-page token
 * exists, and appendVideos adds each page to the same PlaylistVideos and notifies the adapter.
 */
package com.dalvotix.king.karaoke.silat.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.dalvotix.king.karaoke.silat.R;
import com.dalvotix.king.karaoke.silat.VideoActivity;
import com.dalvotix.king.karaoke.silat.control.AutofitRecyclerView;
import com.dalvotix.king.karaoke.silat.model.PlaylistVideos;
import com.dalvotix.king.karaoke.silat.model.VideoModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;
import unnamed.SearchVideosTask;
import unnamed.SpaceItemDecoration;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;

public class HomeFragment extends Fragment {

    /**
     * Called by VideoAdapter.bindVideo with the bound row's adapter position and the playlist's
     * next-page token as read at bind time; the implementation in setupAdapter uses neither
     * argument and reads the token from the playlist when it runs.
     */
    public interface OnLoadMoreListener {
        void loadMore(int position, String nextPageToken);
    }

    /**
     * Groups digits in threes using the default locale's separator, so a count of 1234567 is shown
     * as 1,234,567 in an English locale; it is shared by every row bind.
     */
    static final DecimalFormat numberFormat =
            new DecimalFormat("#,###,###");

    ProgressBar progressBar;
    KaraokeDatabase favorites;
    Resources resources;
    SharedPreferences preferences;
    Button retryButton;

    /**
     * Set from the "section_keyword" argument in onCreate and stays "" when there are no
     * arguments; it is the first argument to every SearchVideosTask this fragment starts.
     */
    private String keyword = "";

    private VideoAdapter adapter;
    /**
     * Created once per fragment instance and handed, together with httpTransport, to the YouTube
     * builder in onCreate.
     */
    private final GsonFactory jsonFactory = new GsonFactory();
    private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

    private YouTube youTubeService;
    private AutofitRecyclerView videoList;
    private RelativeLayout loadingLayout;
    private RelativeLayout retryLayout;

    /**
     * Lives as long as this instance. onActivityCreated and the retry button reuse it when it is
     * non-null, so the first page is requested only when it is created. A first page that fails
     * drops it, so the retry button asks for that page again.
     */
    private PlaylistVideos playlist;

    /**
     * Used in bindVideo to render the content duration; if it throws, the raw duration string is
     * shown instead.
     */
    DurationFormatter durationFormatter = new DurationFormatter();
    /**
     * Read from the "pref_search_order" preference in onCreate, defaulting to "", and passed to
     * every SearchVideosTask so all pages use the same order.
     */
    String searchOrder = "";

    /**
     * Set in onCreateView from the current configuration; it chooses the row layout in
     * createVideoViewHolder and whether a vertical LinearLayoutManager is installed.
     */
    boolean isLandscape = false;

    /**
     * Stores the keyword under "section_keyword", the key onCreate reads back; keeping it in the
     * arguments Bundle means the framework restores it when it re-creates the fragment.
     */
    public static HomeFragment newInstance(String keyword) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("section_keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every call replaces the adapter field with a new adapter over the given playlist, so
     * appendVideos always notifies whichever adapter was installed last. The adapter's load-more
     * callback appends to that same playlist.
     */
    private void setupAdapter(final PlaylistVideos playlist) {
        adapter = new VideoAdapter(playlist, new OnLoadMoreListener() {
            @Override
            public void loadMore(int position, String nextPageToken) {
                // The loading row shows while a page request runs; the page is not asked for twice.
                if (loadingLayout.getVisibility() == View.VISIBLE)
                    return;
                // The task gets the keyword and the playlist's current token; its result Pair
                // carries the token for the following page in first and the videos in second, as
                // appendVideos reads them.
                new SearchVideosTask(youTubeService, searchOrder) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    public void onResults(Pair<String, List<Video>> data) {
                        appendVideos(playlist, data);
                        // The loading row is hidden even when data is null, which reopens the
                        // guard in loadMore so a later bind of the last row can ask for the same
                        // page again.
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPostExecute(Pair<String, List<Video>> result) {
                        // appendVideos tolerates a null result.
                        onResults(result);
                    }
                }.execute(keyword, playlist.getNextPageToken());
            }
        });
        videoList.setAdapter(adapter);
    }

    /**
     * A null result, meaning the request gave nothing, leaves both the list and its token
     * unchanged.
     */
    private void appendVideos(PlaylistVideos videos, Pair<String, List<Video>> data) {
        if (data == null)
            return;
        // The old size is taken before adding, so with 20 rows and 10 new videos the new rows are
        // 20 to 29, and adapter.notifyItemRangeInserted gets (20, 10).
        int start = videos.size();
        // The token is stored before the rows are inserted, so any bind of the new last row reads
        // the token for the page after it.
        videos.setNextPageToken(data.first);
        videos.addAll(data.second);
        adapter.notifyItemRangeInserted(start, data.second.size());
    }

    /**
     * Always installs a fresh adapter over videos. Only when first is true is a page fetched, so a
     * reused playlist is redrawn as it is and later pages come only from scrolling to its end.
     */
    private void loadVideos(final PlaylistVideos videos, boolean first) {
        setupAdapter(videos);
        if (first) {
            new SearchVideosTask(youTubeService, searchOrder) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                public void onResults(Pair<String, List<Video>> data) {
                    // The progress bar is hidden whether or not the first page arrived.
                    progressBar.setVisibility(View.GONE);
                    if (data == null)
                        playlist = null;
                    appendVideos(videos, data);
                }

                @Override
                public void onPostExecute(Pair<String, List<Video>> result) {
                    onResults(result);
                }
            }.execute(keyword, videos.getNextPageToken());
        }
    }

    /**
     * True only when there is an active network and it reports being connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no connectivity the retry layout is shown and no adapter is installed; the retry
        // button later repeats the playlist choice below.
        boolean first = false;
        if (!isNetworkAvailable(getContext())) {
            retryLayout.setVisibility(View.VISIBLE);
            return;
        }
        PlaylistVideos videos;
        // An existing playlist is shown as it is; only a newly created one sets first, which makes
        // loadVideos request page one with the empty token of a new PlaylistVideos.
        if (playlist != null) {
            videos = playlist;
        } else {
            playlist = new PlaylistVideos();
            videos = playlist;
            first = true;
        }
        loadVideos(videos, first);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retained instance off, the fragment is rebuilt with its activity on configuration
        // changes, so fields such as playlist and youTubeService start over after a rotation.
        setRetainInstance(false);

        if (getArguments() != null) {
            keyword = getArguments().getString("section_keyword");
        }

        // The API root URL comes from the "pref_api_root_url" preference and falls back to
        // YouTube.DEFAULT_ROOT_URL; the null request initializer adds nothing to outgoing
        // requests.
        if (youTubeService == null)
            youTubeService = new YouTube
                    // This object is used to make YouTube Data API requests.
                    .Builder(httpTransport, jsonFactory, null)
                    .setApplicationName(getResources().getString(R.string.app_name))
                    .setRootUrl(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("pref_api_root_url", YouTube.DEFAULT_ROOT_URL))
                    .build();

        // Opened here and closed in onDestroy; bindVideo and the star clicks query it between
        // these two calls.
        favorites = new KaraokeDatabase(getActivity());
        favorites.open();

        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        searchOrder = preferences.getString("pref_search_order", "");
    }

    @Override
    public void onDestroy() {
        favorites.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.retry_layout);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        // Picks the playlist the same way onActivityCreated does, but without checking
        // connectivity first.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistVideos videos;
                boolean first = false;
                if (playlist != null) {
                    videos = playlist;
                } else {
                    playlist = new PlaylistVideos();
                    videos = playlist;
                    first = true;
                }
                loadVideos(videos, first);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        videoList = (AutofitRecyclerView) rootView.findViewById(R.id.rv_home);
        videoList.setHasFixedSize(true);
        videoList.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.video_item_margin)));
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape no layout manager is set here.
        if (!isLandscape)
            // vertical list
            videoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return rootView;
    }

    /**
     * Reads rows straight from the PlaylistVideos it was given, so appended videos appear once
     * appendVideos notifies the insert. Binding also hides the retry layout and triggers loading
     * of the next page.
     */
    public class VideoAdapter extends RecyclerView.Adapter {

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            private final Context context;
            private final TextView titleView;
            private final TextView durationView;
            private final ImageView thumbnailView;
            private final TextView viewCountView;
            private final TextView likeCountView;
            private final ImageView favoriteView;

            public VideoViewHolder(View view) {
                super(view);
                context = view.getContext();
                titleView = (TextView) view.findViewById(R.id.video_title);
                durationView = (TextView) view.findViewById(R.id.video_dutation_text);
                thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
                viewCountView = (TextView) view.findViewById(R.id.video_view_count);
                likeCountView = (TextView) view.findViewById(R.id.video_like_count);
                favoriteView = (ImageView) view.findViewById(R.id.iv_star);
            }
        }

        private final PlaylistVideos videos;
        private final OnLoadMoreListener listener;

        private VideoAdapter(PlaylistVideos videos, OnLoadMoreListener listener) {
            this.videos = videos;
            this.listener = listener;
        }

        /**
         * Turns every video in the playlist into a VideoModel with id, title, medium thumbnail
         * URL, duration and the two counts as strings; a null count becomes the text "null" and a
         * null playlist gives null. It is used only for the "listvideo" extra.
         */
        private List<VideoModel> toVideoModels(PlaylistVideos videos) {
            if (videos == null)
                return null;
            List<VideoModel> models = new ArrayList<>();
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                VideoModel model = new VideoModel();
                model.setVideoId(v.getId());
                model.setTitle(v.getSnippet().getTitle());
                model.setThumbUrl(v.getSnippet().getThumbnails().getMedium().getUrl());
                model.setDuration(v.getContentDetails().getDuration());
                model.setViewCount(String.valueOf(v.getStatistics().getViewCount()));
                model.setLikeCount(String.valueOf(v.getStatistics().getLikeCount()));
                models.add(model);
            }
            return models;
        }

        private boolean isNullOrEmpty(String str) {
            return str == null || str.length() == 0;
        }

        /**
         * Hides the retry layout as a side effect whenever rows exist, so the prompt disappears
         * once any page has arrived.
         */
        @Override
        public int getItemCount() {
            if (videos.size() > 0)
                retryLayout.setVisibility(View.GONE);
            return videos.size();
        }

        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (isLandscape)
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_video_star_land,
                                parent, false);
            else
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_video_star,
                                parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVideo((VideoViewHolder) holder, position);
        }

        public void bindVideo(final VideoViewHolder holder, final int position) {
            // The row index comes from holder.getAdapterPosition(), not from the position argument.
            final int adapterPosition = holder.getAdapterPosition();
            // An empty list returns before videos.get would be reached.
            if (videos.size() == 0)
                return;
            final Video video = videos.get(adapterPosition);
            final VideoSnippet snippet = video.getSnippet();
            final VideoStatistics statistics = video.getStatistics();
            holder.titleView.setText(snippet.getTitle());
            // The first load uses only Picasso's cache (NetworkPolicy.OFFLINE); if that fails,
            // onError loads the same URL again with the default policy, so a cached thumbnail
            // costs no network request and an uncached one is still fetched.
            Picasso.with(holder.context)
                    .load(snippet.getThumbnails().getMedium().getUrl())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.video_placeholder)
                    .into(holder.thumbnailView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(holder.context)
                                    .load(snippet.getThumbnails().getMedium().getUrl())
                                    .placeholder(R.drawable.video_placeholder)
                                    .into(holder.thumbnailView);
                        }
                    });
            // Opens VideoActivity with the whole playlist as VideoModels plus the clicked video's
            // id and title.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putParcelableArrayListExtra("listvideo", (ArrayList) toVideoModels(playlist));
                    intent.putExtra("videoid", video.getId());
                    intent.putExtra("videotitle", snippet.getTitle());
                    holder.context.startActivity(intent);
                }
            });
            // The star shows the database state at bind time; the click handler checks the
            // database again when tapped.
            if (favorites.hasVideo(video.getId()))
                holder.favoriteView.setImageResource(R.drawable.ic_item_star_full);
            else
                holder.favoriteView.setImageResource(R.drawable.ic_item_star_border);
            holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toastMsgFormat;
                    if (favorites.hasVideo(video.getId())) {
                        favorites.deleteVideo(video.getId());
                        holder.favoriteView.setImageResource(R.drawable.ic_item_star_border);
                        toastMsgFormat = resources.getString(R.string.toast_remove_from_favorite);
                        toastMsgFormat = String.format(toastMsgFormat, snippet.getTitle());
                    } else {
                        // insert batmap to database
                        Bitmap bitmap;
                        // Stores whatever the thumbnail view shows at click time, which may still
                        // be the placeholder. A drawable that is not a BitmapDrawable is drawn
                        // onto a new ARGB_8888 bitmap of its intrinsic size.
                        if (holder.thumbnailView.getDrawable() instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) holder.thumbnailView.getDrawable()).getBitmap();
                        } else {
                            Drawable drawable = holder.thumbnailView.getDrawable();
                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.draw(canvas);
                        }

                        // Saved together with the PNG-free byte form from favorites.toBytes and
                        // the medium thumbnail height as a string.
                        favorites.insertVideo(video,
                                favorites.toBytes(bitmap), String.valueOf(snippet.getThumbnails().getMedium().getHeight()));
                        holder.favoriteView.setImageResource(R.drawable.ic_item_star_full);
                        toastMsgFormat = resources.getString(R.string.toast_add_to_favorite);
                        toastMsgFormat = String.format(toastMsgFormat, snippet.getTitle());
                    }

                    Snackbar.make(v, toastMsgFormat, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            // When the formatter throws, the unformatted duration from the API is shown as is.
            try {
                holder.durationView.setText(durationFormatter.format(video.getContentDetails().getDuration()));
            } catch (Exception ex) {
                holder.durationView.setText(video.getContentDetails().getDuration());
            }
            // When number formatting throws, for example on a null count, the raw count values are
            // passed to the same format strings instead.
            try {
                holder.viewCountView.setText(String.format(resources.getString(R.string.video_view),
                        numberFormat.format(statistics.getViewCount())));
                holder.likeCountView.setText(String.format(resources.getString(R.string.video_liked),
                        numberFormat.format(statistics.getLikeCount())));
            } catch (Exception ex) {
                holder.viewCountView.setText(String.format(resources.getString(R.string.video_view),
                        statistics.getViewCount()));
                holder.likeCountView.setText(String.format(resources.getString(R.string.video_liked),
                        statistics.getLikeCount()));
            }
            // Paging only runs when the bound row is the last one and a next-page token exists;
            // with 20 rows, binding row 19 posts loadMore. Posting delays the call until after the
            // current bind, because the insert notification must not happen while RecyclerView is
            // binding.
            if (listener != null) {
                final String nextPageToken = videos.getNextPageToken();
                if (!isNullOrEmpty(nextPageToken) && adapterPosition == videos.size() - 1) {
                    holder.itemView.post(new Runnable() { // request the next page once the last item is bound
                        @Override
                        public void run() {
                            listener.loadMore(adapterPosition, nextPageToken);
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }
    }

}
