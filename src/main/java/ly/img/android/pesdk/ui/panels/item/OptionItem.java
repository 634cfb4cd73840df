/*
 * Forwards its id and its parcel handling to AbstractOptionItem. IconItem and SeparatorItem extend
 * it, and its CREATOR rebuilds plain OptionItem objects.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** An option entry of a tool panel. */
public class OptionItem extends AbstractOptionItem {

  public OptionItem(int id) {
    super(id);
  }

  protected OptionItem(Parcel in) {
    super(in);
  }

  public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
    @Override public OptionItem createFromParcel(Parcel in) { return new OptionItem(in); }
    @Override public OptionItem[] newArray(int size) { return new OptionItem[size]; }
  };
}
