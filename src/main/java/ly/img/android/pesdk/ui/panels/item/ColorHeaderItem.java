/*
 * Gives a palette a titled row by passing a string id and no colour to ColorItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

/** The title row of a palette; it holds no colour. */
public class ColorHeaderItem extends ColorItem {

  public ColorHeaderItem(@StringRes int title) {
    // The colour source stays null, so getColorSource returns null for a header.
    super(title, null);
  }

  protected ColorHeaderItem(Parcel in) {
    super(in);
  }

  public static final Creator<ColorHeaderItem> CREATOR = new Creator<ColorHeaderItem>() {
    @Override public ColorHeaderItem createFromParcel(Parcel in) { return new ColorHeaderItem(in); }
    @Override public ColorHeaderItem[] newArray(int size) { return new ColorHeaderItem[size]; }
  };
}
