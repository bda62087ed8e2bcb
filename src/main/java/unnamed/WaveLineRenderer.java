package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivolia.androidrecording.visualizer.FftData;
import com.mivolia.androidrecording.visualizer.WaveformData;

public class WaveLineRenderer extends VisualizerRenderer {
    private int stride;
    private Paint paint;
    private boolean upward;

    public WaveLineRenderer(int stride, Paint paint, boolean upward) {
        this.stride = stride;
        this.paint = paint;
        this.upward = upward;
    }

    @Override
    public void drawWaveform(Canvas canvas, WaveformData data, Rect rect) {
        // Each line reads the byte at stride*i and the one after it, so a stride of 1 stops one
        // short of the last byte.
        int i = 0;
        for (; i < (data.getData().length)/stride && stride*i+1 < data.getData().length; i++) {

            waveformData[i*4] = i*4*stride;
            waveformData[i*4+2] = i*4*stride;
            byte rfk = data.getData()[stride*i];
            byte ifk = data.getData()[stride*i+1];
            float magnitude = (rfk*rfk + ifk*ifk);
            int dbValue = (int) (10 * Math.log10(magnitude));

            if (upward) {
                waveformData[i*4+1] = 0;
                waveformData[i*4+3] = (dbValue*2-10);
            } else {
                waveformData[i*4+1] = rect.height();
                waveformData[i*4+3] = rect.height() - (dbValue*2-10);
            }
        }
        // Only this frame's lines: the buffer may be longer, left from an earlier, longer frame.
        canvas.drawLines(waveformData, 0, i*4, paint);
    }

    @Override
    public void drawFft(Canvas canvas, FftData data, Rect rect) {

    }


}
