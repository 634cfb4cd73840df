package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** A quick option with a label and an icon. */
public class QuickOptionItem extends IconItem {

  public QuickOptionItem(int id, @StringRes int name, ImageSource icon) {
    super(id, name, icon);
  }

  public QuickOptionItem(int id, @StringRes int name, @DrawableRes int icon) {
    this(id, name, ImageSource.create(icon));
  }

  private boolean enabled = true;
  private boolean selected = false;

  /** A disabled option is shown greyed out. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /** A selected option shows its second state (e.g. pause instead of play). */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  protected QuickOptionItem(Parcel in) {
    super(in);
  }

  public static final Creator<QuickOptionItem> CREATOR = new Creator<QuickOptionItem>() {
    @Override public QuickOptionItem createFromParcel(Parcel in) { return new QuickOptionItem(in); }
    @Override public QuickOptionItem[] newArray(int size) { return new QuickOptionItem[size]; }
  };
}
