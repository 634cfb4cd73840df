/*
 * Holds a tool id string, a string resource id for its title and an ImageSource icon, all fixed
 * after construction, and carries them through a parcel. writeToParcel writes id, name and icon in
 * that order, and the Parcel constructor reads them back the same way. CREATOR calls that
 * constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.ListItem;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** A tool of the main menu: the tool id, its title and its icon. */
public class ToolItem implements Parcelable, ListItem {
  private final String id;
  @StringRes
  private final int name;
  private final ImageSource icon;

  public ToolItem(String id, @StringRes int name, ImageSource icon) {
    this.id = id;
    this.name = name;
    this.icon = icon;
  }

  protected ToolItem(Parcel in) {
    id = in.readString();
    name = in.readInt();
    // The ImageSource class loader lets readParcelable find the icon's class, and a null icon
    // reads back as null.
    icon = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public String getId() {
    return id;
  }

  @StringRes
  public int getName() {
    return name;
  }

  public ImageSource getIcon() {
    return icon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(name);
    dest.writeParcelable(icon, flags);
  }

  public static final Creator<ToolItem> CREATOR = new Creator<ToolItem>() {
    @Override public ToolItem createFromParcel(Parcel in) { return new ToolItem(in); }
    @Override public ToolItem[] newArray(int size) { return new ToolItem[size]; }
  };
}
