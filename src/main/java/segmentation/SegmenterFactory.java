/*
 * Creates a Segmenter for an image input by delegating to the ML Kit SegmenterImpl.
 */
package segmentation;

import input.ImageInput;

import com.google.mlkit.vision.segmentation.internal.SegmenterImpl;

public class SegmenterFactory
{
	public static Segmenter create(ImageInput imageInput) {
		return SegmenterImpl.create(imageInput);
	}
}
