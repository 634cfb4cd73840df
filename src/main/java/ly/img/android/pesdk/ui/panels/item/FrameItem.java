/*
 * An IconItem that takes the same id, string resource name and icon. Its state and parcel layout
 * come from IconItem, and its own CREATOR makes a parcel rebuild a FrameItem instead of an
 * IconItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** A frame option with a label and an icon. */
public class FrameItem extends IconItem {

  public FrameItem(int id, @StringRes int name, ImageSource icon) {
    super(id, name, icon);
  }

  protected FrameItem(Parcel in) {
    super(in);
  }

  public static final Creator<FrameItem> CREATOR = new Creator<FrameItem>() {
    @Override public FrameItem createFromParcel(Parcel in) { return new FrameItem(in); }
    @Override public FrameItem[] newArray(int size) { return new FrameItem[size]; }
  };
}
