package datasource;

import android.os.Parcel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ItemList;

/** An observable list of id items whose contents can be swapped while the instance stays. */
public class DataSourceIdItemList<T> extends DataSourceArrayList<T> {

  private final transient Map<ItemList.Callback, Callback> listeners = new HashMap<>();

  /** An item known by its id. */
  public interface IdItem {
    String getId();
  }

  public DataSourceIdItemList() {
    super();
  }

  protected DataSourceIdItemList(Parcel in) {
    super(in);
  }

  /** Replaces all items by the given ones, then tells the callbacks that the whole list changed. */
  public void setItems(List<T> items) {
    clear();
    addAll(items);
    notifyListChanged();
  }

  /** The first item with that id, or null. */
  public T findById(String id) {
    for (T item : this) {
      if (item instanceof IdItem && ((IdItem) item).getId().equals(id)) return item;
    }
    return null;
  }

  /** Passes the changes of this list on to an ItemList callback, until it is removed. */
  public void addListener(final ItemList.Callback listener) {
    Callback callback = new Callback() {
      @Override public void onItemAdded(List<?> data, int index) { listener.onItemAdded(data, index); }
      @Override public void onItemChanged(List<?> data, int index) { listener.onItemChanged(data, index); }
      @Override public void onItemPreRemove(List<?> data, int index) { }
      @Override public void onItemRemoved(List<?> data, int index) { listener.onItemRemoved(data, index); }
      @Override public void onItemRangeAdded(List<?> data, int start, int count) { listener.onItemRangeAdded(data, start, start + count); }
      @Override public void onItemRangePreRemove(List<?> data, int start, int count) { }
      @Override public void onItemRangeRemoved(List<?> data, int start, int count) { listener.onItemRangeRemoved(data, start, start + count); }
      @Override public void onListChanged(List<?> data) { listener.onContentChanged(data); }
    };
    listeners.put(listener, callback);
    addCallback(callback);
  }

  public void removeListener(ItemList.Callback listener) {
    removeCallback(listeners.remove(listener));
  }

  public static final Creator<DataSourceIdItemList> CREATOR = new Creator<DataSourceIdItemList>() {
    @Override public DataSourceIdItemList createFromParcel(Parcel in) { return new DataSourceIdItemList(in); }
    @Override public DataSourceIdItemList[] newArray(int size) { return new DataSourceIdItemList[size]; }
  };
}
