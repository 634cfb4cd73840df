/*
 * Makes a RecyclerView adapter over a list of ListItems that tracks one selected item. setData
 * also subscribes the adapter to the list when it is a DataSourceArrayList and unsubscribes it
 * from the list it had before, so each of that list's change reports becomes the matching notify
 * call. getItemViewType returns a layout resource id: a StickerBaseItem's own layout, or 0 for the
 * shared row layout. onCreateViewHolder inflates that layout and sets a click handler that calls
 * setSelectedItem. onBindViewHolder either gives a StickerBaseItem to a DefaultViewHolder made by
 * reflection or fills the shared row through bindRow.
 */
package ly.img.android.pesdk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import asset.ColorSource;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.AssetItem;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.ButtonItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPreviewActionItem;
import ly.img.android.pesdk.ui.panels.item.ExistingItemHolder;
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem;
import ly.img.android.pesdk.ui.panels.item.FrameListItem;
import ly.img.android.pesdk.ui.panels.item.IconItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItemEntity;
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem;
import ly.img.android.pesdk.ui.panels.item.StickerBaseItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Shows a list of ListItems, one row each, with one selected row. A click on a row selects it and
 * tells the listener. Lists that report their changes are followed.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.ViewHolder> {

  /**
   * Receives the item of a clicked row, or the item passed to setSelectedItem. The field holds it
   * as a raw type, so the call on it is unchecked.
   */
  public interface OnItemClickListener<T extends ListItem> {
    void onItemClick(T item);
  }

  /** A row: its view, which shows the selection, and the item it stands for. */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Updated on every bind. A recycled holder's click handler therefore reports the item it shows
     * now. It is null before the first bind, and a click then does nothing.
     */
    ListItem item;
    /** Binds a StickerBaseItem's row; made for the first such item bound. */
    public DefaultViewHolder itemHolder;

    public ViewHolder(View view) {
      super(view);
    }
  }

  /**
   * Starts empty, so the adapter reports zero rows until setData is called.
   */
  private List<? extends ListItem> data = Collections.emptyList();
  /**
   * onBindViewHolder compares rows to this by identity (==), while getSelectedPosition finds it
   * with indexOf, which uses equals.
   */
  private ListItem selectedItem;
  @SuppressWarnings("rawtypes")
  private OnItemClickListener listener;

  /**
   * One shared instance, so setData can remove exactly the callback it added. The pre-remove
   * reports do nothing because the matching removal report sends the notification.
   */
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
    // Passing the list that is already set returns at once, which keeps the callback from being
    // added to it twice.
    if (this.data == data) return;
    if (this.data instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) this.data).removeCallback(arrayCallback);
    }
    this.data = data;
    if (data instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) data).addCallback(arrayCallback);
    }
    // The rows are always reloaded in full, even when the new list is subscribed and reports its
    // own changes later.
    notifyDataSetChanged();
  }

  @SuppressWarnings("unchecked")
  public void setItems(List data) {
    // Accepts a raw List and passes it on unchecked. Its elements are still read as ListItems when
    // rows are bound.
    setData(data);
  }

  public void setDataSource(List<? extends ListItem> data) {
    setData(data);
  }

  @SuppressWarnings("unchecked")
  public List<ListItem> getDataSource() {
    // Returns the adapter's own list, not a copy, so changes made through it show only if the list
    // reports them or refreshData is called.
    return (List<ListItem>) data;
  }

  public List<ListItem> getData() {
    return getDataSource();
  }

  @SuppressWarnings("rawtypes")
  public void setOnItemClickListener(OnItemClickListener listener) {
    // This and setListener write the same field, so the later call wins.
    this.listener = listener;
  }

  @SuppressWarnings("rawtypes")
  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /** Selects the item (null clears the selection) and redraws the rows whose selection changed. */
  public void selectItem(ListItem item) {
    // Example: with A selected, selecting B redraws A and then B. Items that are not in the list
    // are skipped by notifyItemChanged(ListItem).
    ListItem old = selectedItem;
    selectedItem = item;
    if (old != null) notifyItemChanged(old);
    if (item != null) notifyItemChanged(item);
  }

  /** Selects the item and, like a click on its row, tells the listener. */
  @SuppressWarnings("unchecked")
  public void setSelectedItem(ListItem item) {
    selectItem(item);
    // A null item only clears the selection; the listener hears nothing.
    if (item != null && listener != null) listener.onItemClick(item);
  }

  public void setSelectedIndex(int index) {
    // An index out of range gives null, which clears the selection.
    selectItem(getItemAt(index));
  }

  public int getSelectedPosition() {
    // Returns -1 when nothing is selected and also when the selected item is no longer in the
    // list.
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
    // An index out of range gives null instead of throwing.
    return index >= 0 && index < data.size() ? data.get(index) : null;
  }

  /** Redraws the row of this item. */
  public void notifyItemChanged(ListItem item) {
    // Finds the first element equal to the item; when there is none, nothing is redrawn.
    int index = data.indexOf(item);
    if (index >= 0) notifyItemChanged(index);
  }

  public void invalidateItem(ListItem item) {
    notifyItemChanged(item);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // A viewType of 0 selects the shared row layout; any other value is a layout id coming from
    // getItemViewType.
    final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType != 0 ? viewType : R.layout.imgly_list_item, parent, false));
    // Set only once per holder; the handler reads holder.item at click time, so rebinding needs no
    // new handler.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("unchecked")
      @Override
      public void onClick(View v) {
        if (holder.item != null) setSelectedItem(holder.item);
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    holder.item = data.get(position);
    holder.itemView.setSelected(holder.item == selectedItem);
    // Only a QuickOptionItem can be disabled or activated; every other row is enabled and not
    // activated.
    holder.itemView.setEnabled(!(holder.item instanceof QuickOptionItem) || ((QuickOptionItem) holder.item).isEnabled());
    holder.itemView.setActivated(holder.item instanceof QuickOptionItem && ((QuickOptionItem) holder.item).isSelected());
    if (holder.item instanceof StickerBaseItem) {
      StickerBaseItem item = (StickerBaseItem) holder.item;
      // A holder recycled from a sticker row of another view-holder class gets a new itemHolder.
      // That class needs a public constructor taking a View, or binding throws
      // IllegalStateException.
      if (holder.itemHolder == null || holder.itemHolder.getClass() != item.getViewHolderClass()) {
        try {
          holder.itemHolder = item.getViewHolderClass().getConstructor(View.class).newInstance(holder.itemView);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
      holder.itemHolder.bindData(item);
    } else {
      bindRow(holder.itemView, holder.item);
    }
  }

  /**
   * Shows the item in its imgly_list_item row: its picture (icon, thumbnail or colour), and its name
   * where it has no picture; a tool shows both.
   */
  private static void bindRow(View row, ListItem item) {
    Context context = row.getContext();
    ImageSource icon = null;
    Integer color = null;
    CharSequence name = null;
    // The first matching branch wins, so an item that has several of these types is shown in the
    // earliest one's form. An item of none of these types hides both views.
    if (item instanceof ToolItem) {
      icon = ((ToolItem) item).getIcon();
      name = context.getText(((ToolItem) item).getName());
    } else if (item instanceof ColorPreviewActionItem) {
      color = ((ColorPreviewActionItem) item).getColor();
    } else if (item instanceof IconItem) {
      icon = ((IconItem) item).getIcon();
      // The name is shown only when there is no icon and the name resource id is not 0.
      if (icon == null && ((IconItem) item).getName() != 0) name = context.getText(((IconItem) item).getName());
    } else if (item instanceof ButtonItem) {
      icon = ImageSource.create(((ButtonItem) item).getIcon());
    } else if (item instanceof ColorItem) {
      ColorSource source = ((ColorItem) item).getColorSource();
      // A colour source takes the place of the name; the name is used only when the source is
      // null.
      if (source != null) color = source.getColor(); else name = ((ColorItem) item).getName(context);
    } else if (item instanceof AssetItem) {
      icon = ((AssetItem) item).getThumbnailSource();
      if (icon == null) name = ((AssetItem) item).getName();
    } else if (item instanceof ExistingItemHolder) {
      icon = ((ExistingItemHolder) item).getThumb();
    } else if (item instanceof FontPreviewItem) {
      name = ((FontPreviewItem) item).getName();
    } else if (item instanceof FrameListItem) {
      name = ((FrameListItem) item).getId();
    } else if (item instanceof AudioTrackItem) {
      name = ((AudioTrackItem) item).getTrack().getTitle();
    } else if (item instanceof OverlayItemEntity) {
      name = ((OverlayItemEntity) item).getIdentifier();
    } else if (item instanceof BlendModeItem) {
      name = ((BlendModeItem) item).getMode().name();
    }
    ImageSourceView image = row.findViewById(R.id.image);
    if (color != null) {
      image.setImageDrawable(new ColorDrawable(color));
    } else {
      image.setImageSource(icon);
    }
    // The picture is hidden when neither an icon nor a colour was found, and the label is hidden
    // when there is no name.
    image.setVisibility(icon != null || color != null ? View.VISIBLE : View.GONE);
    TextView label = row.findViewById(R.id.label);
    label.setText(name);
    label.setVisibility(name != null ? View.VISIBLE : View.GONE);
  }

  /** A StickerBaseItem's row is inflated from its own layout. */
  @Override
  public int getItemViewType(int position) {
    ListItem item = data.get(position);
    // These values are the layout ids that onCreateViewHolder inflates, so a sticker layout id
    // must not be 0.
    return item instanceof StickerBaseItem ? ((StickerBaseItem) item).getLayout() : 0;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
