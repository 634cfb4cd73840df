package geometry;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/** A matrix taken from a pool; {@link #recycle()} gives it back (permanent ones stay). */
public class TransformMatrix extends Matrix implements Recyclable {
  private static final RecyclerPool.Provider<TransformMatrix> POOL = new RecyclerPool.Provider<>(TransformMatrix::new);

  private boolean permanent = false;

  public static TransformMatrix permanent() {
    TransformMatrix matrix = new TransformMatrix();
    matrix.permanent = true;
    return matrix;
  }

  public static TransformMatrix obtain() {
    TransformMatrix matrix = POOL.obtain();
    matrix.reset();
    return matrix;
  }

  public TransformMatrix copy() {
    TransformMatrix matrix = obtain();
    matrix.set(this);
    return matrix;
  }

  @Override
  public void recycle() {
    if (!permanent) POOL.release(this);
  }

  /** Maps the rect in place, through the inverse of this matrix when inverse is set. */
  public void transformRect(RectF rect, boolean inverse) {
    if (inverse) {
      TransformMatrix inverted = obtain();
      invert(inverted);
      inverted.mapRect(rect);
      inverted.recycle();
    } else {
      mapRect(rect);
    }
  }

  /**
   * Scales the rect about its centre to the largest size whose bounding box, turned by this
   * matrix's rotation, fits inside the bounds; keeping its aspect, or else each side on its own.
   */
  public void fitRectInside(RectF rect, Rect bounds, boolean keepAspect) {
    float[] values = new float[9];
    getValues(values);
    double angle = Math.atan2(values[MSKEW_Y], values[MSCALE_X]);
    double cos = Math.abs(Math.cos(angle)), sin = Math.abs(Math.sin(angle));
    double w = rect.width(), h = rect.height();
    double scaleX = bounds.width() / (w * cos + h * sin);
    double scaleY = bounds.height() / (w * sin + h * cos);
    double newWidth = w * (keepAspect ? Math.min(scaleX, scaleY) : scaleX);
    double newHeight = h * (keepAspect ? Math.min(scaleX, scaleY) : scaleY);
    float x = rect.centerX(), y = rect.centerY();
    rect.set((float) (x - newWidth / 2), (float) (y - newHeight / 2), (float) (x + newWidth / 2), (float) (y + newHeight / 2));
  }
}
