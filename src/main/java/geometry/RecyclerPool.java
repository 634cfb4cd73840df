package geometry;

import android.graphics.Rect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.function.Supplier;

/**
 * Collects the pooled objects of one piece of work and recycles them all at once. An object that
 * is both pushed and attached is recycled once.
 */
public class RecyclerPool implements Recyclable {

  public static final Provider<RecyclerPool> provider = new Provider<>(RecyclerPool::new);

  public final ArrayDeque<Recyclable> recyclables = new ArrayDeque<>();
  private final ArrayList<Recyclable> attached = new ArrayList<>();
  private final ArrayList<Rect> rects = new ArrayList<>();

  public static RecyclerPool obtain() {
    return provider.obtain();
  }

  public void attach(Recyclable recyclable) {
    attached.add(recyclable);
  }

  public void attachRect(Rect rect) {
    rects.add(rect);
  }

  @Override
  public void recycle() {
    IdentityHashMap<Recyclable, Boolean> done = new IdentityHashMap<>();
    while (!recyclables.isEmpty()) {
      Recyclable recyclable = recyclables.pop();
      if (done.put(recyclable, Boolean.TRUE) == null) recyclable.recycle();
    }
    for (Recyclable recyclable : attached) {
      if (done.put(recyclable, Boolean.TRUE) == null) recyclable.recycle();
    }
    attached.clear();
    for (Rect rect : rects) RectRecycler.recycle(rect);
    rects.clear();
    provider.release(this);
  }

  /** A free list of reusable objects, made by the factory when it is empty. */
  public static final class Provider<T> {
    private final ArrayDeque<T> free = new ArrayDeque<>();
    private final Supplier<T> factory;

    Provider(Supplier<T> factory) {
      this.factory = factory;
    }

    public synchronized T obtain() {
      T item = free.poll();
      return item != null ? item : factory.get();
    }

    synchronized void release(T item) {
      free.push(item);
    }
  }
}
