/*
 * Adds a string resource name and an ImageSource icon to OptionItem's id, and carries them through
 * a parcel. writeToParcel first lets OptionItem write its fields and then appends name and icon.
 * The Parcel constructor reads in that same order, after super(in).
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An option with a label and an icon. */
public class IconItem extends OptionItem {
  @StringRes
  private final int name;
  private final ImageSource icon;

  public IconItem(int id, @StringRes int name, ImageSource icon) {
    super(id);
    this.name = name;
    this.icon = icon;
  }

  protected IconItem(Parcel in) {
    super(in);
    name = in.readInt();
    icon = in.readParcelable(ImageSource.class.getClassLoader());
  }

  @StringRes
  public int getName() {
    return name;
  }

  public ImageSource getIcon() {
    return icon;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields must come first, because subclasses such as SpacerItem append their own
    // fields after these.
    super.writeToParcel(dest, flags);
    dest.writeInt(name);
    dest.writeParcelable(icon, flags);
  }

  public static final Creator<IconItem> CREATOR = new Creator<IconItem>() {
    @Override public IconItem createFromParcel(Parcel in) { return new IconItem(in); }
    @Override public IconItem[] newArray(int size) { return new IconItem[size]; }
  };
}
