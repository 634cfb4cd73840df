/*
 * Holds a fixed font id and a changeable display name, and carries both through a parcel. getId
 * overrides IdItem's and returns the same fontId as getFontId. writeToParcel writes fontId then
 * name, and the Parcel constructor reads them in that order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import datasource.IdItem;

/** A font entry: the id of its font asset and its display name. */
public class FontItem extends IdItem implements Parcelable {
  private final String fontId;
  private String name;

  public FontItem(String id, String name) {
    this.fontId = id;
    this.name = name;
  }

  protected FontItem(Parcel in) {
    fontId = in.readString();
    name = in.readString();
  }

  public String getFontId() {
    return fontId;
  }

  @Override
  public String getId() {
    return fontId;
  }

  public String getName() {
    return name;
  }

  /**
   * name is the only field that can change after construction, while fontId stays fixed.
   */
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(fontId);
    dest.writeString(name);
  }

  public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
    @Override public FontItem createFromParcel(Parcel in) { return new FontItem(in); }
    @Override public FontItem[] newArray(int size) { return new FontItem[size]; }
  };
}
