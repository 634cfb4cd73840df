/*
 * Snapshot of an ImageBuffer's buffer and dimensions, read once in the constructor.
 */
package segmentation;

import java.nio.ByteBuffer;

import image.ImageBuffer;
import util.Checks;

public class ImageData
{
	private final ByteBuffer buffer;
	private final int width;
	private final int height;

	public ImageData(ImageBuffer image) {
		// Rejects a null image before any of its getters run, so the fields are always set from a
		// real image.
		Checks.checkNotNull(image);
		this.buffer = image.getBuffer();
		this.width = image.getWidth();
		this.height = image.getHeight();
	}
	public ByteBuffer getBuffer() {
		return buffer;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
