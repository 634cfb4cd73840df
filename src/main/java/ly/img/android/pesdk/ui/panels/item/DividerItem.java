/*
 * Adds no fields of its own, so building and parcelling a divider goes wholly through OptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** A divider between groups of options. */
public class DividerItem extends OptionItem {

  public DividerItem(int id) {
    super(id);
  }

  protected DividerItem(Parcel in) {
    super(in);
  }

  public static final Creator<DividerItem> CREATOR = new Creator<DividerItem>() {
    @Override public DividerItem createFromParcel(Parcel in) { return new DividerItem(in); }
    @Override public DividerItem[] newArray(int size) { return new DividerItem[size]; }
  };
}
