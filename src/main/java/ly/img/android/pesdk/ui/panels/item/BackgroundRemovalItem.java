/*
 * Wraps a drawable resource as the icon of an IconItem and adds a checked flag, false for a new
 * item, parcelled after the parent's fields as 1 or 0.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** The background removal option of a sticker: a labelled icon that is checked while it is on. */
public class BackgroundRemovalItem extends IconItem {
  private boolean checked;

  public BackgroundRemovalItem(int id, @StringRes int name, @DrawableRes int icon) {
    // The icon resource is turned into an ImageSource, the form IconItem takes.
    super(id, name, ImageSource.create(icon));
  }

  protected BackgroundRemovalItem(Parcel in) {
    super(in);
    // Read after the parent's fields, as writeToParcel writes it; 1 means checked, any other value
    // not.
    checked = in.readInt() == 1;
  }

  public boolean isChecked() {
    return checked;
  }

  /**
   * The panel sets this to show whether removal is on; no redraw is triggered here.
   */
  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(checked ? 1 : 0);
  }

  public static final Creator<BackgroundRemovalItem> CREATOR = new Creator<BackgroundRemovalItem>() {
    @Override public BackgroundRemovalItem createFromParcel(Parcel in) { return new BackgroundRemovalItem(in); }
    @Override public BackgroundRemovalItem[] newArray(int size) { return new BackgroundRemovalItem[size]; }
  };
}
