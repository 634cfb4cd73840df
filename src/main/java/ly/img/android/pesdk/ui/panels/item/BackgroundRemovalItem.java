package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/** The option that switches a sticker's background removal; checked while it is removed. */
public class BackgroundRemovalItem extends PanelItem2 {
  private boolean checked;

  public BackgroundRemovalItem(int id) {
    super(id);
  }

  protected BackgroundRemovalItem(Parcel in) {
    super(in);
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public static final Creator<BackgroundRemovalItem> CREATOR = new Creator<BackgroundRemovalItem>() {
    @Override public BackgroundRemovalItem createFromParcel(Parcel in) { return new BackgroundRemovalItem(in); }
    @Override public BackgroundRemovalItem[] newArray(int size) { return new BackgroundRemovalItem[size]; }
  };
}
