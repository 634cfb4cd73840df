/*
 * An IconItem with name 0 and no icon that adds a size. writeToParcel appends size after
 * IconItem's fields, and the Parcel constructor reads it back last, after super(in), so the two
 * orders match.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** An empty option of the given size that keeps room in a bar. */
public class SpacerItem extends IconItem {
  private final int size;

  public SpacerItem(int id, int size) {
    super(id, 0, null);
    this.size = size;
  }

  protected SpacerItem(Parcel in) {
    super(in);
    size = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(size);
  }

  public static final Creator<SpacerItem> CREATOR = new Creator<SpacerItem>() {
    @Override public SpacerItem createFromParcel(Parcel in) { return new SpacerItem(in); }
    @Override public SpacerItem[] newArray(int size) { return new SpacerItem[size]; }
  };
}
