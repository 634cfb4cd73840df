/*
 * An IconItem with no icon, built from an id and a string resource name. Parcelling reuses
 * IconItem's layout, and its own CREATOR rebuilds an InvertActionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** An option that inverts the current design. */
public class InvertActionItem extends IconItem {

  public InvertActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected InvertActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<InvertActionItem> CREATOR = new Creator<InvertActionItem>() {
    @Override public InvertActionItem createFromParcel(Parcel in) { return new InvertActionItem(in); }
    @Override public InvertActionItem[] newArray(int size) { return new InvertActionItem[size]; }
  };
}
