package com.mivolia.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import unnamed.VisualizerRenderer;

public class VisualizerView extends View {

	Canvas bufferCanvas;
	Bitmap buffer;
	private byte[] waveBytes;                   // waveBytes to be rendered
	private byte[] fftBytes;                    // FFT bytes to be rendered
	private WaveformData waveData = null;       // parsedWaveData
	private FftData fftData = null;             // parsedFFTData
	private Rect bounds = new Rect();           // saves view bounds
	private Visualizer visualizer;              // holds instance of Visualizer
	private Matrix matrix = new Matrix();       // saves transform operations
	/**
	 * A HashSet drops duplicate renderers and gives no fixed drawing order among them.
	 */
	private Set<VisualizerRenderer> renderers;  // saves set of renderers to render wave and FFT
	private Paint fadePaint = new Paint();      // paint for fading effect
	private Paint overlayPaint = new Paint(); // paint for multiply effect

	/**
	 * Consumed by the next onDraw, which clears it, so each request fades the image once.
	 */
	boolean fadeRequested = false;


	// constructor
	public VisualizerView(Context context) {
		this(context, null, 0);
	}

	// constructor
	public VisualizerView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	// constructor
	public VisualizerView(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet);
		initialize();
	}

	private void initialize() {
		waveBytes = null;
		fftBytes = null;

		// White at alpha 122 of 255, about 48%, drawn over the buffer to wash it toward white.
		fadePaint.setColor(Color
				.argb(122, 255, 255, 255));
		overlayPaint.setColor(Color.argb(238, 255, 255, 255));
		// MULTIPLY blends this paint with what the renderers drew instead of painting over it.
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		renderers = new HashSet<>();
	}

	// call release() to clean up resources
	public void release() {
		// Safe to call before any Visualizer exists.
		if (visualizer != null)
			visualizer.release();
	}

	/**
	 * @param renderer - renderer to render wave/fft
	 */
	public void addRenderer(VisualizerRenderer renderer) {
		// Null renderers are ignored, so onDraw never meets a null in the loop.
		if (renderer != null) {
			renderers.add(renderer);
		}
	}

	/**
	 * sets new FFT bytes and invalidates the view
	 *
	 * @param fftBytes - new FFT bytes
	 */
	public void setFftBytes(byte[] fftBytes) {
		this.fftBytes = fftBytes;
		// Schedules onDraw, which renders the new bytes.
		invalidate();
	}

	/*
	 * render waves and fft bytes
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bounds.set(0, 0, getWidth(), getHeight());
		// The bitmap and its canvas are created on the first draw and again when the size changes;
		// other frames reuse them.
		if (buffer == null || buffer.getWidth() != canvas.getWidth() || buffer.getHeight() != canvas.getHeight()) {
			buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = null;
		}
		if (bufferCanvas == null) {
			bufferCanvas = new Canvas(buffer);
		}
		// Clears the buffer to transparent so each frame starts empty.
		bufferCanvas.drawColor(Color.TRANSPARENT);

		// render waves bytes
		if (waveBytes != null) {
			// The wrapper is allocated once and reused, so a frame allocates nothing new here.
			if (waveData == null) {
				waveData = new WaveformData();
			}
			waveData.setData(waveBytes);
			for (VisualizerRenderer renderer : renderers) {
				renderer.renderWaveform(bufferCanvas, waveData, bounds);
			}
		}

		// render fft bytes
		if (fftBytes != null) {
			// The FFT is drawn after the waveform, so it lands on top of it.
			if (fftData == null) {
				fftData = new FftData();
			}
			fftData.setData(fftBytes);
			for (VisualizerRenderer renderer:renderers){
				renderer.renderFft(bufferCanvas, fftData, bounds);
			}

		}

		// Overlay and fade go after both renderers so they cover everything drawn this frame.
		bufferCanvas.drawPaint(overlayPaint);
		// fade the image once if requested
		if (fadeRequested) {
			fadeRequested=false;
			bufferCanvas.drawPaint(fadePaint);
		}

		matrix.reset();
		// The identity matrix copies the buffer to the view unscaled, at its top-left corner.
		canvas.drawBitmap(buffer, matrix, null);
	}
}
