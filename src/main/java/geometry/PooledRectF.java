package geometry;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/** A float rect taken from a pool; {@link #recycle()} gives it back (permanent ones stay). */
public class PooledRectF extends RectF implements Recyclable {
  private static final RecyclerPool.Provider<PooledRectF> POOL = new RecyclerPool.Provider<>(PooledRectF::new);

  private boolean permanent = false;

  public static PooledRectF permanent(float left, float top, float right, float bottom) {
    PooledRectF rect = new PooledRectF();
    rect.permanent = true;
    rect.set(left, top, right, bottom);
    return rect;
  }

  public static PooledRectF obtain() {
    PooledRectF rect = POOL.obtain();
    rect.setEmpty();
    return rect;
  }

  public static PooledRectF obtain(float left, float top, float right, float bottom) {
    PooledRectF rect = POOL.obtain();
    rect.set(left, top, right, bottom);
    return rect;
  }

  public static PooledRectF obtain(int left, int top, int right, int bottom) {
    return obtain((float) left, (float) top, (float) right, (float) bottom);
  }

  public static PooledRectF obtainFromInts(int left, int top, int right, int bottom) {
    return obtain((float) left, (float) top, (float) right, (float) bottom);
  }

  public static PooledRectF obtain(RectF source) {
    PooledRectF rect = POOL.obtain();
    rect.set(source);
    return rect;
  }

  public static PooledRectF obtainIn(RecyclerPool pool) {
    PooledRectF rect = obtain();
    pool.attach(rect);
    return rect;
  }

  public static PooledRectF obtainIn(RecyclerPool pool, RectF source) {
    PooledRectF rect = obtain(source);
    pool.attach(rect);
    return rect;
  }

  @Override
  public void recycle() {
    if (!permanent) POOL.release(this);
  }

  public float getRealWidth() {
    return width();
  }

  public float getRealHeight() {
    return height();
  }

  public float getLeft() {
    return left;
  }

  public float getTop() {
    return top;
  }

  public float getWidth() {
    return width();
  }

  public float getHeight() {
    return height();
  }

  public float measuredWidth() {
    return width();
  }

  public float topEdge() {
    return top;
  }

  public float bottomEdge() {
    return bottom;
  }

  public float rightEdge() {
    return right;
  }

  /** Width by height. */
  public double getAspect() {
    return (double) width() / height();
  }

  public void setFrom(RectF source) {
    set(source);
  }

  /** Moves the centre to the given point, keeping the size. */
  public void setCenter(float x, float y) {
    offset(x - centerX(), y - centerY());
  }

  /** Moves the rect inside the bounds, keeping its size; a side longer than the bounds is centred on them. */
  public void limitTo(Rect bounds) {
    float dx = width() > bounds.width() ? bounds.exactCenterX() - centerX()
      : Math.max(bounds.left - left, 0f) + Math.min(bounds.right - right, 0f);
    float dy = height() > bounds.height() ? bounds.exactCenterY() - centerY()
      : Math.max(bounds.top - top, 0f) + Math.min(bounds.bottom - bottom, 0f);
    offset(dx, dy);
  }

  /** Gives the rect the size width by height, centred on the pivot, or on its own centre when the pivot is null. */
  public void scale(float width, float height, PointF pivot) {
    float x = pivot != null ? pivot.x : centerX();
    float y = pivot != null ? pivot.y : centerY();
    set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
  }

  /** Rounds each side outward to a whole number. */
  public void roundOut() {
    set((float) Math.floor(left), (float) Math.floor(top), (float) Math.ceil(right), (float) Math.ceil(bottom));
  }

  public void addMargin(float left, float top, float right, float bottom) {
    set(this.left - left, this.top - top, this.right + right, this.bottom + bottom);
  }

  /** Maps this rect through the transformation, to the bounds of the mapped rect; returns this. */
  public PooledRectF mapWith(android.graphics.Matrix transformation) {
    transformation.mapRect(this);
    return this;
  }
}
