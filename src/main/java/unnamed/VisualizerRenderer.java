/*
 * Base class for visualizers. renderFft and renderWaveform make sure their float buffer has four
 * floats per data byte, which is room for one line's two points each, and then call the subclass's
 * draw method. The buffers only grow, so they are reused from frame to frame.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.mivolia.androidrecording.visualizer.FftData;
import com.mivolia.androidrecording.visualizer.WaveformData;

public abstract class VisualizerRenderer {
    protected float[] fftData;
    protected float[] waveformData;

    public abstract void drawFft(Canvas canvas, FftData data, Rect rect);
    public abstract void drawWaveform(Canvas canvas, WaveformData data, Rect rect);

    public final void renderFft(Canvas canvas, FftData data, Rect rect) {
        if (fftData == null || fftData.length < data.getData().length*4) {
            fftData = new float[data.getData().length*4];
        }
        drawFft(canvas, data, rect);
    }

    public final void renderWaveform(Canvas canvas, WaveformData data, Rect rect) {
        if (waveformData == null || waveformData.length < data.getData().length*4) {
            waveformData = new float[data.getData().length*4];
        }
        drawWaveform(canvas, data, rect);
    }
}
