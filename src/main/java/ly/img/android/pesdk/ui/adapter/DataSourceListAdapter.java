package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem;
import ly.img.android.pesdk.ui.panels.item.StickerBaseItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Shows a list of ListItems, one row each, with one selected row. A click on a row selects it and
 * tells the listener. Lists that report their changes are followed.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.ViewHolder> {

  public interface OnItemClickListener<T extends ListItem> {
    void onItemClick(T item);
  }

  public interface k_2<T extends ListItem> extends OnItemClickListener<T> {
  }

  /** A row: its view, which shows the selection, and the item it stands for. */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    ListItem item;
    /** Binds a StickerBaseItem's row; made for the first such item bound. */
    public DefaultViewHolder itemHolder;

    public ViewHolder(View view) {
      super(view);
    }
  }

  private List<? extends ListItem> data = Collections.emptyList();
  private ListItem selectedItem;
  @SuppressWarnings("rawtypes")
  private OnItemClickListener listener;

  private final DataSourceArrayList.Callback arrayCallback = new DataSourceArrayList.Callback() {
    @Override public void onItemAdded(List<?> list, int index) { notifyItemInserted(index); }
    @Override public void onItemChanged(List<?> list, int index) { notifyItemChanged(index); }
    @Override public void onItemPreRemove(List<?> list, int index) { }
    @Override public void onItemRemoved(List<?> list, int index) { notifyItemRemoved(index); }
    @Override public void onItemRangeAdded(List<?> list, int start, int count) { notifyItemRangeInserted(start, count); }
    @Override public void onItemRangePreRemove(List<?> list, int start, int count) { }
    @Override public void onItemRangeRemoved(List<?> list, int start, int count) { notifyItemRangeRemoved(start, count); }
    @Override public void onListChanged(List<?> list) { notifyDataSetChanged(); }
  };

  public DataSourceListAdapter() {
  }

  public void setData(List<? extends ListItem> data) {
    if (this.data == data) return;
    this.data = data;
    if (data instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) data).addCallback(arrayCallback);
    }
    notifyDataSetChanged();
  }

  @SuppressWarnings("unchecked")
  public void setItems(List data) {
    setData(data);
  }

  public void setDataSource(List<? extends ListItem> data) {
    setData(data);
  }

  public void p0(List<? extends ListItem> data, boolean animate) {
    setData(data);
  }

  @SuppressWarnings("unchecked")
  public List<ListItem> getDataSource() {
    return (List<ListItem>) data;
  }

  public List<ListItem> getData() {
    return getDataSource();
  }

  @SuppressWarnings("rawtypes")
  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @SuppressWarnings("rawtypes")
  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @SuppressWarnings("rawtypes")
  public void r0(k_2 listener) {
    this.listener = listener;
  }

  /** Selects the item (null clears the selection) and redraws the rows whose selection changed. */
  public void selectItem(ListItem item) {
    ListItem old = selectedItem;
    selectedItem = item;
    if (old != null) notifyItemChanged(old);
    if (item != null) notifyItemChanged(item);
  }

  /** Selects the item and, like a click on its row, tells the listener. */
  @SuppressWarnings("unchecked")
  public void setSelectedItem(ListItem item) {
    selectItem(item);
    if (item != null && listener != null) listener.onItemClick(item);
  }

  public void t0(ListItem item) {
    selectItem(item);
  }

  public void setSelectedIndex(int index) {
    selectItem(getItemAt(index));
  }

  public int getSelectedPosition() {
    return selectedItem == null ? -1 : data.indexOf(selectedItem);
  }

  public void notifySelectedItemChanged(ListItem item) {
    notifyItemChanged(item);
  }

  public void notifyItemSelectionChanged(int index) {
    notifyItemChanged(index);
  }

  /** Shows the data list again, after it changed in ways it did not report. */
  public void refreshData() {
    notifyDataSetChanged();
  }

  public int indexOf(ListItem item) {
    return data.indexOf(item);
  }

  public ListItem getItemAt(int index) {
    return index >= 0 && index < data.size() ? data.get(index) : null;
  }

  /** Redraws the row of this item. */
  public void notifyItemChanged(ListItem item) {
    int index = data.indexOf(item);
    if (index >= 0) notifyItemChanged(index);
  }

  public void invalidateItem(ListItem item) {
    notifyItemChanged(item);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType != 0 ? viewType : R.layout.imgly_list_item, parent, false));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("unchecked")
      @Override
      public void onClick(View v) {
        ListItem item = holder.item;
        if (item == null) return;
        selectItem(item);
        if (listener != null) listener.onItemClick(item);
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    holder.item = data.get(position);
    holder.itemView.setSelected(holder.item == selectedItem);
    if (holder.item instanceof QuickOptionItem) {
      QuickOptionItem option = (QuickOptionItem) holder.item;
      holder.itemView.setEnabled(option.isEnabled());
      holder.itemView.setActivated(option.isSelected());
    }
    if (holder.item instanceof StickerBaseItem) {
      StickerBaseItem item = (StickerBaseItem) holder.item;
      if (holder.itemHolder == null || holder.itemHolder.getClass() != item.getViewHolderClass()) {
        try {
          holder.itemHolder = item.getViewHolderClass().getConstructor(View.class).newInstance(holder.itemView);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
      holder.itemHolder.bindData(item);
    }
  }

  /** A StickerBaseItem's row is inflated from its own layout. */
  @Override
  public int getItemViewType(int position) {
    ListItem item = data.get(position);
    return item instanceof StickerBaseItem ? ((StickerBaseItem) item).getLayout() : 0;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
