/*
 * Callbacks for a recording: start, each raw byte chunk, stop and release.
 */
package unnamed;

public interface RecordingListener {
    void onStart();

    void onData(byte[] data);

    void onStop();

    void onRelease();
}
