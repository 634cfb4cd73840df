package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** An option that shows the colour it opens. */
public class ColorActionItem2 extends ActionItem {
  private int color;

  public ColorActionItem2(int id, int color) {
    super(id, 0);
    this.color = color;
  }

  protected ColorActionItem2(Parcel in) {
    super(in);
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

  public void setColor(int color) {
    this.color = color;
  }

  public static final Creator<ColorActionItem2> CREATOR = new Creator<ColorActionItem2>() {
    @Override public ColorActionItem2 createFromParcel(Parcel in) { return new ColorActionItem2(in); }
    @Override public ColorActionItem2[] newArray(int size) { return new ColorActionItem2[size]; }
  };
}
