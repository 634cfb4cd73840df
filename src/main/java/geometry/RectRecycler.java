package geometry;

import android.graphics.Rect;

/** A pool of integer rects; {@link RecyclerPool#attachRect} gives them back. */
public final class RectRecycler {
  private static final RecyclerPool.Provider<Rect> POOL = new RecyclerPool.Provider<>(Rect::new);

  private RectRecycler() {}

  public static Rect obtain() {
    Rect rect = POOL.obtain();
    rect.setEmpty();
    return rect;
  }

  static void recycle(Rect rect) {
    POOL.release(rect);
  }
}
