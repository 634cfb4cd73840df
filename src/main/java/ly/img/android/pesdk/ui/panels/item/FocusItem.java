/*
 * An IconItem with no icon: the constructor passes null, and the Parcel constructor and CREATOR
 * reuse IconItem's parcel layout, so a parcelled FocusItem comes back as a FocusItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** A focus mode entry; its id is the mode. */
public class FocusItem extends IconItem {

  public FocusItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected FocusItem(Parcel in) {
    super(in);
  }

  public static final Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
    @Override public FocusItem createFromParcel(Parcel in) { return new FocusItem(in); }
    @Override public FocusItem[] newArray(int size) { return new FocusItem[size]; }
  };
}
