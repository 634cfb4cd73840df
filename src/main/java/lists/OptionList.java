package lists;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/** The items that pass its filter, out of all items it was given; lists following it see each change. */
public class OptionList<T> extends DataSourceArrayList<T> {

  public interface Filter<T> {
    boolean accept(T item);
  }

  private List<T> items = new ArrayList<>();
  private Filter<T> filter;

  public void setItems(List<T> items) {
    this.items = new ArrayList<>(items);
    notifyChanged();
  }

  public void setFilter(Filter<T> filter) {
    this.filter = filter;
    notifyChanged();
  }

  /** Runs the filter again over all items. */
  public void notifyChanged() {
    List<T> accepted = new ArrayList<>();
    for (T item : items) {
      if (filter == null || filter.accept(item)) accepted.add(item);
    }
    clear();
    addAll(accepted);
  }
}
