package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** An option that starts an action of the panel. */
public class ActionItem extends OptionItem {

  public ActionItem(int id) {
    super(id);
  }

  protected ActionItem(Parcel in) {
    super(in);
  }

  public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
    @Override public ActionItem createFromParcel(Parcel in) { return new ActionItem(in); }
    @Override public ActionItem[] newArray(int size) { return new ActionItem[size]; }
  };
}
