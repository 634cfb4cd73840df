/*
 * A ColorItem that adds nothing of its own. Both constructors pass their name, either a string
 * resource id or a plain string, along with the ColorSource to ColorItem. The Parcel constructor
 * and CREATOR let a parcel rebuild this type.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import asset.ColorSource;

/** A palette entry of the text design tool. */
public class TextdesignColorItem extends ColorItem {

  public TextdesignColorItem(@StringRes int name, ColorSource color) {
    super(name, color);
  }

  public TextdesignColorItem(String name, ColorSource color) {
    super(name, color);
  }

  protected TextdesignColorItem(Parcel in) {
    super(in);
  }

  public static final Creator<TextdesignColorItem> CREATOR = new Creator<TextdesignColorItem>() {
    @Override public TextdesignColorItem createFromParcel(Parcel in) { return new TextdesignColorItem(in); }
    @Override public TextdesignColorItem[] newArray(int size) { return new TextdesignColorItem[size]; }
  };
}
