package com.dalvotix.king.karaoke.silat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.youtube.YouTubeStandIn;

/** Starts the YouTube stand-in for a test class, points the app at it, and waits on the main looper. */
public final class TestSupport {
    static YouTubeStandIn server;

    private TestSupport() {
    }

    static void startServer() throws IOException {
        server = YouTubeStandIn.start(0);
    }

    static void stopServer() {
        server.stop();
    }

    /** Writes the setting that the YouTube clients read, as the start command does. */
    static void pointAppAtServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_api_root_url", server.rootUrl()).commit();
    }

    /** Runs the main looper (and background tasks) until the condition holds, for at most 10 s. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
