/*
 * Builds an IconItem with an id and a name string but no icon, and parcels as IconItem does,
 * adding no fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** An option that starts an action of the panel. */
public class ActionItem extends IconItem {

  /**
   * A null icon, so the option shows only its name.
   */
  public ActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected ActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
    @Override public ActionItem createFromParcel(Parcel in) { return new ActionItem(in); }
    @Override public ActionItem[] newArray(int size) { return new ActionItem[size]; }
  };
}
