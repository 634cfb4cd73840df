/*
 * Holds a label either as a string resource id or as text, plus a ColorSource; the label is
 * resolved only when a Context is given.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.ListItem;

import androidx.annotation.StringRes;

import asset.ColorSource;

/** A palette entry: a label, given as string id or as text, and its colour. */
public class ColorItem implements Parcelable, ListItem {
  @StringRes
  private final int nameRes;
  private final String name;
  private final ColorSource colorSource;

  public ColorItem(@StringRes int name, ColorSource colorSource) {
    this.nameRes = name;
    this.name = null;
    this.colorSource = colorSource;
  }

  public ColorItem(String name, ColorSource colorSource) {
    this.nameRes = 0;
    this.name = name;
    this.colorSource = colorSource;
  }

  protected ColorItem(Parcel in) {
    nameRes = in.readInt();
    name = in.readString();
    colorSource = in.readParcelable(ColorSource.class.getClassLoader());
  }

  /** The label: the string of its id, or its text. */
  public CharSequence getName(Context context) {
    // For example, ColorItem("Red", c) has nameRes 0 and returns "Red", while a string id returns
    // that resource's text.
    return nameRes != 0 ? context.getText(nameRes) : name;
  }

  public ColorSource getColorSource() {
    return colorSource;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // All three fields are written even when one is unused, in the order the Parcel constructor
    // reads them.
    dest.writeInt(nameRes);
    dest.writeString(name);
    dest.writeParcelable(colorSource, flags);
  }

  public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
    @Override public ColorItem createFromParcel(Parcel in) { return new ColorItem(in); }
    @Override public ColorItem[] newArray(int size) { return new ColorItem[size]; }
  };
}
