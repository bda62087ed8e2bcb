package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.mivolia.androidrecording.visualizer.a;
import com.mivolia.androidrecording.visualizer.b;

public abstract class VisualizerRenderer {
    protected float[] fftData;
    protected float[] waveformData;

    public abstract void drawFft(Canvas canvas, a data, Rect rect);
    public abstract void drawWaveform(Canvas canvas, b data, Rect rect);

    public final void renderFft(Canvas canvas, a data, Rect rect) {
        if (fftData == null || fftData.length < data.a().length*4) {
            fftData = new float[data.a().length*4];
        }
        drawFft(canvas, data, rect);
    }

    public final void renderWaveform(Canvas canvas, b data, Rect rect) {
        if (waveformData == null || waveformData.length < data.a().length*4) {
            waveformData = new float[data.a().length*4];
        }
        drawWaveform(canvas, data, rect);
    }
}
