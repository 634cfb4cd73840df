package image;

import java.nio.ByteBuffer;

public interface ImageSource2
{
	ByteBuffer getBuffer();

	int getWidth();

	int getHeight();
}
