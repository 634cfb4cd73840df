/*
 * A list entry with no fields of its own: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a rebuilt PanelItem carries no state. VideoItem and VideoPickerItem extend it.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of the video library lists. */
public class PanelItem implements Parcelable, ListItem {

  public PanelItem() {
  }

  protected PanelItem(Parcel in) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public static final Creator<PanelItem> CREATOR = new Creator<PanelItem>() {
    @Override public PanelItem createFromParcel(Parcel in) { return new PanelItem(in); }
    @Override public PanelItem[] newArray(int size) { return new PanelItem[size]; }
  };
}
