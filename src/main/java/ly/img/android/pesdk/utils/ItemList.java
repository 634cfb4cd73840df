/*
 * Serves items by index and reads the source list on every call. An index below the source size
 * gives the source element or the item cached for it, and a higher index gives a cached extra.
 * Nothing is copied when the source changes, so size and positions follow it at once. Items are
 * made lazily on first read, and the mutating methods write through to the source only when no
 * item factory is set.
 */
package ly.img.android.pesdk.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A list of items. Made with no arguments it holds its own items. Made from a source list it is a
 * live view of it: one item per source element, made by the item factory once per element, then
 * extraCount items of the extra factory at the end.
 */
public class ItemList<T> extends AbstractList<T> {

  /** Told about changes of an item list; range ends are exclusive. */
  public interface Callback {
    void onItemAdded(List<?> data, int index);
    void onItemChanged(List<?> data, int index);
    void onItemRemoved(List<?> data, int index);
    void beforeItemChanged(List<?> data, int index);
    void onItemRangeChanged(List<?> data, int start, int end);
    void onItemRangeAdded(List<?> data, int start, int end);
    void onItemRangeRemoved(List<?> data, int start, int end);
    void onContentChanged(List<?> data);
  }

  private final List<Object> source;
  private final Function1<? super Integer, ? extends T> extraFactory;
  private final int extraCount;
  private final Function1<Object, ? extends T> itemFactory;
  /**
   * Keyed by element identity, so two equal but distinct source elements get separate items, while
   * one element moved to another index keeps its item.
   */
  private final IdentityHashMap<Object, T> items = new IdentityHashMap<>();
  private final ArrayList<T> extras = new ArrayList<>();

  public ItemList() {
    this.source = new ArrayList<>();
    this.extraFactory = null;
    this.extraCount = 0;
    this.itemFactory = null;
  }

  @SuppressWarnings("unchecked")
  public <S> ItemList(List<S> source, Function1<? super Integer, ? extends T> extraFactory, int extraCount, Function1<? super S, ? extends T> itemFactory) {
    this.source = (List<Object>) source;
    this.extraFactory = extraFactory;
    // Without an extra factory no extras are counted, so get never has to call a missing factory.
    this.extraCount = extraFactory != null ? extraCount : 0;
    this.itemFactory = (Function1<Object, ? extends T>) itemFactory;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get(int index) {
    int sourceSize = source.size();
    if (index >= sourceSize) {
      int extraIndex = index - sourceSize;
      if (extraIndex >= extraCount) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
      while (extras.size() <= extraIndex) extras.add(extraFactory.invoke(extras.size()));
      return extras.get(extraIndex);
    }
    Object element = source.get(index);
    // With no item factory the list hands out the source elements themselves.
    if (itemFactory == null) return (T) element;
    T item = items.get(element);
    if (item == null) {
      item = itemFactory.invoke(element);
      items.put(element, item);
    }
    return item;
  }

  @Override
  public int size() {
    return source.size() + extraCount;
  }

  @Override
  public void add(int index, T item) {
    // A mapped list takes no changes here; its items change only through its source.
    if (itemFactory != null) throw new UnsupportedOperationException("A mapped ItemList follows its source");
    source.add(index, item);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T set(int index, T item) {
    if (itemFactory != null) throw new UnsupportedOperationException("A mapped ItemList follows its source");
    return (T) source.set(index, item);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T remove(int index) {
    if (itemFactory != null) throw new UnsupportedOperationException("A mapped ItemList follows its source");
    return (T) source.remove(index);
  }
}
