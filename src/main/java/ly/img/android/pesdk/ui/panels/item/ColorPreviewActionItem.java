/*
 * Shows a colour int on an action option, with no name string, parcelled after the parent's
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** An option that shows the colour it opens. */
public class ColorPreviewActionItem extends ActionItem {
  private int color;

  public ColorPreviewActionItem(int id, int color) {
    // A name of 0 passes no string resource, so the option shows only its colour.
    super(id, 0);
    this.color = color;
  }

  protected ColorPreviewActionItem(Parcel in) {
    super(in);
    // Read after super(in), matching the order writeToParcel writes.
    color = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }

  public int getColor() {
    return color;
  }

  /**
   * Lets the panel update the preview when the colour changes, keeping the same item.
   */
  public void setColor(int color) {
    this.color = color;
  }

  public static final Creator<ColorPreviewActionItem> CREATOR = new Creator<ColorPreviewActionItem>() {
    @Override public ColorPreviewActionItem createFromParcel(Parcel in) { return new ColorPreviewActionItem(in); }
    @Override public ColorPreviewActionItem[] newArray(int size) { return new ColorPreviewActionItem[size]; }
  };
}
