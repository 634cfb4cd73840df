/*
 * An image's bytes in a buffer, together with its width and height.
 */
package image;

import java.nio.ByteBuffer;

public interface ImageBuffer
{
	ByteBuffer getBuffer();

	int getWidth();

	int getHeight();
}
