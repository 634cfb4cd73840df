/*
 * Holds a fixed font id and name for a preview tile and carries them through a parcel.
 * writeToParcel and the Parcel constructor must keep the same order, fontId then name, and CREATOR
 * rebuilds an item through that constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.ListItem;

/** A preview tile of a font, drawn in that font. */
public class FontPreviewItem implements Parcelable, ListItem {
  private final String fontId;
  private final String name;

  public FontPreviewItem(String fontId, String name) {
    this.fontId = fontId;
    this.name = name;
  }

  protected FontPreviewItem(Parcel in) {
    fontId = in.readString();
    name = in.readString();
  }

  /**
   * Unlike FontItem, this holder has no getId, so the font is reached through getFontId.
   */
  public String getFontId() {
    return fontId;
  }

  public String getName() {
    return name;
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

  public static final Creator<FontPreviewItem> CREATOR = new Creator<FontPreviewItem>() {
    @Override public FontPreviewItem createFromParcel(Parcel in) { return new FontPreviewItem(in); }
    @Override public FontPreviewItem[] newArray(int size) { return new FontPreviewItem[size]; }
  };
}
