/*
 * An OptionItem that carries only its id. ItemPanelBuilder.build inserts one with id 1 before each
 * group after the first, and its CREATOR rebuilds a SeparatorItem from a parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** A separator between groups of quick options. */
public class SeparatorItem extends OptionItem {

  public SeparatorItem(int id) {
    super(id);
  }

  protected SeparatorItem(Parcel in) {
    super(in);
  }

  public static final Creator<SeparatorItem> CREATOR = new Creator<SeparatorItem>() {
    @Override public SeparatorItem createFromParcel(Parcel in) { return new SeparatorItem(in); }
    @Override public SeparatorItem[] newArray(int size) { return new SeparatorItem[size]; }
  };
}
