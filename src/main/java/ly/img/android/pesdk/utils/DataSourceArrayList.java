/*
 * Keeps an ArrayList that reports each change made through add, set, remove and clear to every
 * registered callback, with the index or range it touched. Removals report twice, once before the
 * items leave and once after, while additions and replacements report only after the list has
 * changed. clear goes through removeRange, and remove by object goes through remove by index, so
 * both reach the same callbacks.
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An ArrayList that tells its callbacks about every change, so list views can follow it. */
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {

  /** Told about each change of the list; pre-remove calls come before the items go. */
  public interface Callback {
    void onItemAdded(List<?> data, int index);
    void onItemChanged(List<?> data, int index);
    void onItemPreRemove(List<?> data, int index);
    void onItemRemoved(List<?> data, int index);
    void onItemRangeAdded(List<?> data, int startIndex, int count);
    void onItemRangePreRemove(List<?> data, int startIndex, int count);
    void onItemRangeRemoved(List<?> data, int startIndex, int count);
    void onListChanged(List<?> data);
  }

  /**
   * Not written to the Parcel, so a list read back from one starts with no callbacks.
   */
  private final transient List<Callback> callbacks = new ArrayList<>();

  public DataSourceArrayList() {
    super();
  }

  protected DataSourceArrayList(Parcel in) {
    super();
    // Reads the elements back in the order writeToParcel wrote them, using this class's loader to
    // rebuild them.
    in.readList(this, getClass().getClassLoader());
  }

  public void addCallback(Callback callback) {
    callbacks.add(callback);
  }

  public void removeCallback(Callback callback) {
    callbacks.remove(callback);
  }

  protected void notifyListChanged() {
    for (Callback callback : callbacks) callback.onListChanged(this);
  }

  @Override
  public boolean add(T item) {
    super.add(item);
    // After the append the new item sits at the last index, e.g. index 3 when the list now holds
    // four items.
    int index = size() - 1;
    for (Callback callback : callbacks) callback.onItemAdded(this, index);
    return true;
  }

  @Override
  public void add(int index, T item) {
    super.add(index, item);
    for (Callback callback : callbacks) callback.onItemAdded(this, index);
  }

  @Override
  public boolean addAll(Collection<? extends T> items) {
    // Appending is inserting at the current end, so callbacks get the old size as start index.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> items) {
    boolean changed = super.addAll(index, items);
    // An empty collection changes nothing and so reports nothing; otherwise the count passed on is
    // the collection's size.
    if (changed) {
      for (Callback callback : callbacks) callback.onItemRangeAdded(this, index, items.size());
    }
    return changed;
  }

  @Override
  public T set(int index, T item) {
    T old = super.set(index, item);
    for (Callback callback : callbacks) callback.onItemChanged(this, index);
    return old;
  }

  @Override
  public T remove(int index) {
    for (Callback callback : callbacks) callback.onItemPreRemove(this, index);
    T old = super.remove(index);
    for (Callback callback : callbacks) callback.onItemRemoved(this, index);
    return old;
  }

  @Override
  public boolean remove(Object item) {
    // Only the first equal element is removed, and going through remove(int) gives it both the
    // pre-remove and the removed callback.
    int index = indexOf(item);
    if (index < 0) return false;
    remove(index);
    return true;
  }

  @Override
  public void clear() {
    // E.g. three items give one pre-remove and one removed call, each for start 0 with count 3.
    removeRange(0, size());
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    int count = toIndex - fromIndex;
    // An empty list, or any range whose end is not past its start, returns before any callback is
    // told.
    if (count <= 0) return;
    for (Callback callback : callbacks) callback.onItemRangePreRemove(this, fromIndex, count);
    super.removeRange(fromIndex, toIndex);
    for (Callback callback : callbacks) callback.onItemRangeRemoved(this, fromIndex, count);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this);
  }

  public static final Creator<DataSourceArrayList> CREATOR = new Creator<DataSourceArrayList>() {
    @Override public DataSourceArrayList createFromParcel(Parcel in) { return new DataSourceArrayList(in); }
    @Override public DataSourceArrayList[] newArray(int size) { return new DataSourceArrayList[size]; }
  };
}
