package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** A focus mode entry; its id is the mode. */
public class FocusItem extends OptionItem {

  public FocusItem(int id) {
    super(id);
  }

  protected FocusItem(Parcel in) {
    super(in);
  }

  public static final Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
    @Override public FocusItem createFromParcel(Parcel in) { return new FocusItem(in); }
    @Override public FocusItem[] newArray(int size) { return new FocusItem[size]; }
  };
}
