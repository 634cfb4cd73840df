package geometry;

import android.graphics.RectF;

/** A float rect taken from a pool, with the edge accessors the drawing code uses. */
public class MultiRect extends RectF implements Recyclable {
  private static final RecyclerPool.Provider<MultiRect> POOL = new RecyclerPool.Provider<>(MultiRect::new);

  public static MultiRect obtain(float left, float top, float right, float bottom) {
    MultiRect rect = POOL.obtain();
    rect.set(left, top, right, bottom);
    return rect;
  }

  public static MultiRect obtain(int left, int top, int right, int bottom) {
    return obtain((float) left, (float) top, (float) right, (float) bottom);
  }

  public static MultiRect obtain(RectF source) {
    MultiRect rect = POOL.obtain();
    rect.set(source);
    return rect;
  }

  public static MultiRect obtainIn(RecyclerPool pool) {
    MultiRect rect = obtain(0f, 0f, 0f, 0f);
    pool.attach(rect);
    return rect;
  }

  public static MultiRect obtainCopyIn(RecyclerPool pool, MultiRect source) {
    MultiRect rect = obtain(source);
    pool.attach(rect);
    return rect;
  }

  /**
   * Writes into target the rect of the frame's aspect centred in the content: the largest one
   * inside it when crop is set, else the smallest one around it. Returns target.
   */
  public static MultiRect generateCenteredRect(MultiRect target, int frameWidth, int frameHeight, int contentWidth, int contentHeight, boolean crop) {
    float frameAspect = (float) frameWidth / frameHeight;
    boolean contentWider = (float) contentWidth / contentHeight > frameAspect;
    float width, height;
    if (contentWider == crop) {
      height = contentHeight;
      width = height * frameAspect;
    } else {
      width = contentWidth;
      height = width / frameAspect;
    }
    float x = contentWidth / 2f, y = contentHeight / 2f;
    target.set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
    return target;
  }

  @Override
  public void recycle() {
    POOL.release(this);
  }

  public float getLeft() {
    return left;
  }

  public float getTop() {
    return top;
  }

  public float getRight() {
    return right;
  }

  public float getBottom() {
    return bottom;
  }

  public float getWidth() {
    return width();
  }

  public float getHeight() {
    return height();
  }

  public void setLeft(float left) {
    this.left = left;
  }

  public void setRight(float right) {
    this.right = right;
  }

  /** Grows the left and right sides by dx and the top and bottom by dy. */
  public void extend(float dx, float dy) {
    set(left - dx, top - dy, right + dx, bottom + dy);
  }

  public void addMargin(float margin) {
    extend(margin, margin);
  }
}
