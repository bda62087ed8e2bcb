package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivolia.androidrecording.visualizer.FftData;
import com.mivolia.androidrecording.visualizer.VisualizerView;
import com.mivolia.androidrecording.visualizer.WaveformData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ComplexNumber;
import unnamed.FastFourierTransform;
import unnamed.VisualizerRenderer;
import unnamed.WaveLineRenderer;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
    static class Recording extends VisualizerRenderer {
        byte[] drawn;

        @Override
        public void drawFft(Canvas canvas, FftData data, Rect rect) {
            drawn = data.getData();
        }

        @Override
        public void drawWaveform(Canvas canvas, WaveformData data, Rect rect) {
        }
    }

    @Test
    public void drawHandsTheFftBytesToEveryRenderer() {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication());
        Recording first = new Recording();
        Recording second = new Recording();
        view.addRenderer(first);
        view.addRenderer(second);
        byte[] bytes = {1, 2, 3, 4};
        view.setFftBytes(bytes);
        view.layout(0, 0, 40, 20);
        view.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        assertSame(bytes, first.drawn);
        assertSame(bytes, second.drawn);
    }

    @Test
    public void waveLinesWithStrideOneReadOnlyTheBytesGiven() {
        WaveformData data = new WaveformData();
        data.setData(new byte[]{3, 4, 6, 8});
        new WaveLineRenderer(1, new Paint(), true).renderWaveform(
                new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)), data, new Rect(0, 0, 40, 20));
    }

    private static ComplexNumber[] fft(double... real) {
        ComplexNumber[] x = new ComplexNumber[real.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = new ComplexNumber(real[i], 0);
        }
        return FastFourierTransform.fft(x);
    }

    private static void assertSpectrum(double[] reIm, ComplexNumber[] y) {
        for (int k = 0; k < y.length; k++) {
            assertEquals(reIm[2 * k], y[k].getReal(), 1e-9);
            assertEquals(reIm[2 * k + 1], y[k].getImaginary(), 1e-9);
        }
    }

    @Test
    public void fftGivesTheKnownSpectraAndRefusesOtherLengths() {
        assertSpectrum(new double[]{4, 0, 0, 0, 0, 0, 0, 0}, fft(1, 1, 1, 1));
        assertSpectrum(new double[]{1, 0, 0, -1, -1, 0, 0, 1}, fft(0, 1, 0, 0));
        assertEquals("N is not a power of 2", assertThrows(RuntimeException.class, () -> fft(1, 2, 3)).getMessage());
    }
}
