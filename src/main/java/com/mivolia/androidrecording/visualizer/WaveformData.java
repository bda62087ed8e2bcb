package com.mivolia.androidrecording.visualizer;

// holds the waveform bytes to render
public class WaveformData
{
	/**
	 * Stores the caller's array reference, so later changes to that array show up on the next
	 * render.
	 */
	private byte[] data;

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}
}
