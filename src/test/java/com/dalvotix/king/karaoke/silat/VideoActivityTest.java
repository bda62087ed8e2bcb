package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private static VideoModel video(String id, String title) {
        VideoModel model = new VideoModel();
        model.setVideoId(id);
        model.setTitle(title);
        return model;
    }

    @Test
    public void playsTheGivenVideoAndThenTheTappedOne() {
        ArrayList<VideoModel> list = new ArrayList<>();
        list.add(video("5zjR3j1twdT", "Paper Lanterns"));
        list.add(video("dB-XhkAS1vo", "Glass Harbor"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putParcelableArrayListExtra("listvideo", list)
                .putExtra("videoid", "5zjR3j1twdT")
                .putExtra("videotitle", "Paper Lanterns");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        TextView title = (TextView) activity.findViewById(R.id.video_title);
        assertEquals("https://www.youtube.com/embed/5zjR3j1twdT?autoplay=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Paper Lanterns", title.getText().toString());

        RecyclerView titles = (RecyclerView) activity.findViewById(R.id.rv_playlist);
        TextView second = (TextView) titles.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Glass Harbor", second.getText().toString());
        second.performClick();
        assertEquals("https://www.youtube.com/embed/dB-XhkAS1vo?autoplay=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Glass Harbor", title.getText().toString());
    }
}
