/*
 * An IconItem for canvas actions that takes an explicit icon. It adds no fields, so its parcel
 * holds IconItem's layout, and its CREATOR rebuilds an IconActionItem from a parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An action on the canvas with a label and an icon. */
public class IconActionItem extends IconItem {

  public IconActionItem(int id, @StringRes int name, ImageSource icon) {
    super(id, name, icon);
  }

  protected IconActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<IconActionItem> CREATOR = new Creator<IconActionItem>() {
    @Override public IconActionItem createFromParcel(Parcel in) { return new IconActionItem(in); }
    @Override public IconActionItem[] newArray(int size) { return new IconActionItem[size]; }
  };
}
