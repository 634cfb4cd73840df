/*
 * Wraps one id string, which serves as this entry's getId for DataSourceIdItemList.IdItem. The id
 * travels through a parcel as a single string.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import datasource.DataSourceIdItemList;
import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of the frame list: the id of its frame asset in AssetConfig. */
public class FrameListItem implements Parcelable, ListItem, DataSourceIdItemList.IdItem {
  private final String id;

  public FrameListItem(String id) {
    this.id = id;
  }

  /**
   * Reads the one string that writeToParcel writes, and a null id written by writeString reads
   * back as null.
   */
  protected FrameListItem(Parcel in) {
    id = in.readString();
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
  }

  public static final Creator<FrameListItem> CREATOR = new Creator<FrameListItem>() {
    @Override public FrameListItem createFromParcel(Parcel in) { return new FrameListItem(in); }
    @Override public FrameListItem[] newArray(int size) { return new FrameListItem[size]; }
  };
}
