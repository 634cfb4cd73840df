package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.ListItem;

/** An entry of an option or quick option bar; its id tells the panel which action it stands for. */
public abstract class AbstractOptionItem implements Parcelable, ListItem {
  private final int id;

  public AbstractOptionItem(int id) {
    this.id = id;
  }

  protected AbstractOptionItem(Parcel in) {
    id = in.readInt();
  }

  public int getId() {
    return id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
  }
}
