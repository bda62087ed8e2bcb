package com.dalvotix.king.karaoke.silat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video from YouTube's embed page and lists the titles of the list it came from; tapping
 * a title plays that video.
 */
public class VideoActivity extends AppCompatActivity {
    static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.video_title);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        List<VideoModel> videos = getIntent().getParcelableArrayListExtra("listvideo");
        if (videos == null) {
            videos = new ArrayList<>();
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_playlist);
        list.setAdapter(new PlaylistAdapter(videos));

        play(getIntent().getStringExtra("videoid"), getIntent().getStringExtra("videotitle"));
    }

    void play(String videoId, String title) {
        titleView.setText(title);
        webView.loadUrl(EMBED_URL + videoId + "?autoplay=1");
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<VideoModel> videos;

        PlaylistAdapter(List<VideoModel> videos) {
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_playlist, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoModel video = videos.get(position);
            ((TextView) holder.itemView).setText(video.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(video.getVideoId(), video.getTitle());
                }
            });
        }
    }
}
