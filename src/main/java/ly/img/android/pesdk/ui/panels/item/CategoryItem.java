package ly.img.android.pesdk.ui.panels.item;

import java.util.List;

/** A category of the library lists: the entries it shows when chosen. */
public class CategoryItem extends PanelItem {
  private final List<PanelItem> items;

  public CategoryItem(List<PanelItem> items) {
    this.items = items;
  }

  public List<PanelItem> getItems() {
    return items;
  }
}
