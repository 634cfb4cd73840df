package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry of the frame list. */
public class FrameListItem implements Parcelable {

  public FrameListItem() {
  }

  protected FrameListItem(Parcel in) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public static final Creator<FrameListItem> CREATOR = new Creator<FrameListItem>() {
    @Override public FrameListItem createFromParcel(Parcel in) { return new FrameListItem(in); }
    @Override public FrameListItem[] newArray(int size) { return new FrameListItem[size]; }
  };
}
