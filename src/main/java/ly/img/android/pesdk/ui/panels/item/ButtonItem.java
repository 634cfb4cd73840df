/*
 * Adds an icon resource and an enabled flag to an option, both fixed at construction and parcelled
 * after the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import androidx.annotation.DrawableRes;

/** A button with an icon, such as undo or redo, enabled or not. */
public class ButtonItem extends OptionItem {
  @DrawableRes
  private final int icon;
  /**
   * Fixed when built, so changing it means creating a new item.
   */
  private final boolean enabled;

  public ButtonItem(int id, @DrawableRes int icon, boolean enabled) {
    super(id);
    this.icon = icon;
    this.enabled = enabled;
  }

  protected ButtonItem(Parcel in) {
    super(in);
    icon = in.readInt();
    // Any nonzero value reads as enabled; writeToParcel writes 1 or 0.
    enabled = in.readInt() != 0;
  }

  @DrawableRes
  public int getIcon() {
    return icon;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(icon);
    // Order matters: icon, then enabled, as the Parcel constructor reads them.
    dest.writeInt(enabled ? 1 : 0);
  }

  public static final Creator<ButtonItem> CREATOR = new Creator<ButtonItem>() {
    @Override public ButtonItem createFromParcel(Parcel in) { return new ButtonItem(in); }
    @Override public ButtonItem[] newArray(int size) { return new ButtonItem[size]; }
  };
}
