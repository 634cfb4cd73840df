package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** An option that opens a colour list; it shows the index of the colour picked, and is redrawn while dirty. */
public class ColorActionItem extends IconItem {
  private int selectedIndex = -1;
  private boolean dirty;

  public ColorActionItem(int id, @StringRes int name) {
    super(id, name, null);
  }

  protected ColorActionItem(Parcel in) {
    super(in);
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public void setDirtyFlag(boolean dirty) {
    this.dirty = dirty;
  }

  public static final Creator<ColorActionItem> CREATOR = new Creator<ColorActionItem>() {
    @Override public ColorActionItem createFromParcel(Parcel in) { return new ColorActionItem(in); }
    @Override public ColorActionItem[] newArray(int size) { return new ColorActionItem[size]; }
  };
}
