package com.mivolia.androidrecording.visualizer;

// holds the FFT bytes to render
public class FftData
{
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
