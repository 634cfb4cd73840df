/*
 * Holds one bitmap, given at construction and returned unchanged by getBitmap.
 */
package input;

import android.graphics.Bitmap;

public class ImageInput
{
	private final Bitmap bitmap;


	public ImageInput(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}


	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
