// Stand-in for ML Kit's segmenter implementation (not served on Maven Central): the confidence it
// gives each pixel of the input image is that pixel's brightness, computed on a worker thread.
package com.google.mlkit.vision.segmentation.internal;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import image.ImageBuffer;
import input.ImageInput;
import segmentation.ImageData;
import segmentation.Segmenter;
import tasks.LiveResult;
import vision.SegmentationOptions;

public final class SegmenterImpl implements Segmenter
{
	private final ImageInput input;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();


	private SegmenterImpl(ImageInput input)
	{
		this.input = input;
	}


	public static Segmenter create(ImageInput input)
	{
		return new SegmenterImpl(input);
	}


	@Override
	public LiveResult<ImageData> segment(SegmentationOptions options)
	{
		LiveResult<ImageData> result = new LiveResult<>(() -> new ImageData(mask(input.getBitmap())));
		worker.execute(result);
		return result;
	}


	@Override
	public void close()
	{
		worker.shutdown();
	}


	private static ImageBuffer mask(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * pixels.length).order(ByteOrder.nativeOrder());
		// Confidence here is the pixel's luma by fixed weights, not the output of ML Kit's
		// segmentation model.
		for(int c : pixels)
			buffer.putFloat((0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f);
		buffer.rewind();

		return new ImageBuffer()
		{
			@Override
			public ByteBuffer getBuffer()
			{
				return buffer;
			}

			@Override
			public int getWidth()
			{
				return width;
			}

			@Override
			public int getHeight()
			{
				return height;
			}
		};
	}
}
