/*
 * An IconItem with no icon, built from an id and a string resource name. It keeps IconItem's
 * parcel layout, and its CREATOR rebuilds a QuickActionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** A quick option that starts an action on the canvas. */
public class QuickActionItem extends IconItem {

  public QuickActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected QuickActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<QuickActionItem> CREATOR = new Creator<QuickActionItem>() {
    @Override public QuickActionItem createFromParcel(Parcel in) { return new QuickActionItem(in); }
    @Override public QuickActionItem[] newArray(int size) { return new QuickActionItem[size]; }
  };
}
